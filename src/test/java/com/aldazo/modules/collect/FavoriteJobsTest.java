/*
 * Follows favourites from start to end. The favourites list starts empty. An article and a micro
 * report are then saved with the star button, listed and opened again. star both toggles the
 * button and returns which drawable it now shows, so each call checks the new state. Order
 * matters: after network(null), the rest of the test runs offline, and the later saves build on
 * the earlier ones.
 */
package com.aldazo.modules.collect;

import static com.aldazo.modules.news.ArticleJobsTest.headlineList;
import static com.aldazo.modules.news.ArticleJobsTest.network;
import static com.aldazo.modules.news.ArticleJobsTest.openArticle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.modules.ModuleTest;
import com.aldazo.modules.news.NewsDetailActivity;
import com.aldazo.modules.wbb.WBBDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourites, saved from an article and a micro report, listed and opened again. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest extends ModuleTest {

	private static int star(Activity a) {
		ImageButton star = (ImageButton) a.findViewById(R.id.allnewsdetail_savebtn);
		star.performClick();
		// getCreatedFromResId names the drawable resource the button was last set from: press
		// after a save, default after a removal.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedArticlesAndMicroReportsAreListedAndOpen() {
		// Menu row 3 opens the favourites module. Each call starts a fresh MainActivity, so the
		// list shows the database as it is at that moment.
		Activity favourites = openFromMenu(3);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.no_data_hint).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.collect_list).getVisibility());

		final ListView list = headlineList();
		final NewsDetailActivity article = openArticle(list, "101");
		waitFor(() -> text(article, R.id.allnewsdetail_title).length() > 0);
		// Three taps here: save, remove, save again, so article 101 stays saved for the listing
		// below.
		assertEquals(R.drawable.news_btn_favor_press, star(article));
		waitForToast(article.getString(R.string.save_success));
		assertEquals(R.drawable.news_btn_favor_default, star(article));
		waitForToast(article.getString(R.string.cancel_success));
		assertEquals(R.drawable.news_btn_favor_press, star(article));

		// Row 6 after the headers holds report 701. It is built as a WBBDetailActivity from the
		// intent the tap started.
		tap(list, list.getHeaderViewsCount() + 6);
		Intent intent = started((Activity) list.getContext());
		assertEquals("701", intent.getStringExtra("NewsId"));
		final WBBDetailActivity report = Robolectric.buildActivity(WBBDetailActivity.class, intent).setup().get();
		waitFor(() -> text(report, R.id.wbbdetail_title).length() > 0);
		assertEquals(R.drawable.news_btn_favor_press, star(report));

		// page 2 is not cached: opened with no network, the article has no id, and saving it
		// leaves a row the favourites list hides
		tap(list, list.getCount() - 1);
		// Waits until the footer tap has appended page 2 to the list.
		waitFor(() -> list.getCount() == 16);
		network(null);
		NewsDetailActivity empty = openArticle(list, "203");
		assertEquals(R.drawable.news_btn_favor_press, star(empty));

		favourites = openFromMenu(3);
		ListView saved = (ListView) favourites.findViewById(R.id.collect_list);
		assertEquals(View.GONE, favourites.findViewById(R.id.no_data_hint).getVisibility());
		// The two rows are article 101 and report 701.
		assertEquals(2, saved.getAdapter().getCount());
		View row = saved.getAdapter().getView(0, null, saved);
		assertEquals("2024美业博览会在广州开幕", ((TextView) row.findViewById(R.id.collect_title)).getText().toString());
		assertEquals("2024.06.10", ((TextView) row.findViewById(R.id.collect_date)).getText().toString());

		tap(saved, 1);
		intent = started(favourites);
		assertEquals(WBBDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("701", intent.getStringExtra("NewsId"));
		// removed and saved again from the saved copy, it stays a micro report
		Activity savedReport = Robolectric.buildActivity(WBBDetailActivity.class, intent).setup().get();
		// The star starts pressed because the report is saved. The two taps remove it and then
		// save it again from the stored copy.
		assertEquals(R.drawable.news_btn_favor_default, star(savedReport));
		assertEquals(R.drawable.news_btn_favor_press, star(savedReport));
		favourites = openFromMenu(3);
		saved = (ListView) favourites.findViewById(R.id.collect_list);
		tap(saved, 1);
		// Row 1 still opens WBBDetailActivity after the remove and save.
		assertEquals(WBBDetailActivity.class.getName(), started(favourites).getComponent().getClassName());
		tap(saved, 0);
		intent = started(favourites);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		// still no network: the saved copy shows
		final NewsDetailActivity again = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		assertEquals("2024美业博览会在广州开幕", text(again, R.id.allnewsdetail_title));
		// One tap removes the saved article, and the cancel toast confirms it.
		assertEquals(R.drawable.news_btn_favor_default, star(again));
		waitForToast(again.getString(R.string.cancel_success));
	}
}
