/*
 * Launches the app once under Robolectric with native graphics and reports what the first screen
 * shows. It waits until the headline fragment's list is visible with more than two rows. It then
 * prints the header title, every tab title and up to six news titles. Last, it renders the
 * window's decor view into a 480×800 bitmap and saves it as a PNG.
 */
package com.aldazo.main;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.model.News;
import com.aldazo.modules.news.NewsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches the app against the news server replacement, prints what the
 * first screen shows and writes target/start.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final NewsMainActivity news = (NewsMainActivity) main.getLocalActivityManager().getCurrentActivity();
		// A one-element array lets the lambda hand the list it finds back to this method, since a
		// lambda can only capture effectively final locals.
		final ListView[] list = new ListView[1];
		waitFor(() -> {
			// The tag follows FragmentPagerAdapter's naming, "android:switcher:" + pager id + ":"
			// + position, with position 0 for the headline page. Until the fragment or its view
			// exists this throws, and waitFor counts that as not ready yet.
			Fragment headline = news.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
			list[0] = (ListView) headline.getView().findViewById(R.id.news_listview);
			return list[0].getVisibility() == View.VISIBLE && list[0].getAdapter().getCount() > 2;
		});
		System.out.println("Title: " + ((TextView) main.findViewById(R.id.center_title)).getText());
		StringBuilder tabs = new StringBuilder("Tabs:");
		PagerAdapter adapter = ((ViewPager) news.findViewById(R.id.pager)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			tabs.append(' ').append(adapter.getPageTitle(i));
		}
		System.out.println(tabs);
		for (int i = 0; i < list[0].getAdapter().getCount() && i < 6; i++) {
			Object row = list[0].getAdapter().getItem(i);
			// Rows that are not News items are skipped and not printed.
			if (row instanceof News) {
				System.out.println("  " + ((News) row).getNewsTitle());
			}
		}
		View decor = main.getWindow().getDecorView();
		// EXACTLY specs fix the size at 480×800 whatever display Robolectric reports. Measure and
		// layout must come before draw, or the views would have no size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start.png");
		// The target directory must already exist for the stream to open; try-with-resources
		// closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
