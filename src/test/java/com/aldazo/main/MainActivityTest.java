/*
 * Checks MainActivity's first screen under Robolectric. It checks the five menu rows against
 * content_titles and the first title in the header. It checks that the body hosts the news module
 * through the local activity manager, that the left button toggles the sliding menu and the right
 * one starts settings, and that back needs two presses to finish.
 */
package com.aldazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.modules.news.NewsMainActivity;
import com.aldazo.modules.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void startShowsMenuNewsAndButtons() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] titles = activity.getResources().getStringArray(R.array.content_titles);
		ListView menu = (ListView) activity.findViewById(R.id.lvLeft);
		assertEquals(5, menu.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			// getView with no recycled row builds a fresh row, so its text can be read without
			// laying the list out.
			TextView row = (TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.left_title);
			assertEquals(titles[i], row.getText().toString());
		}
		assertEquals(titles[0], ((TextView) activity.findViewById(R.id.center_title)).getText().toString());
		ViewGroup body = (ViewGroup) activity.findViewById(R.id.body);
		assertEquals(1, body.getChildCount());
		assertTrue(activity.getLocalActivityManager().getCurrentActivity() instanceof NewsMainActivity);

		activity.findViewById(R.id.ivLeft).performClick();
		// mSlidingMenu is read from the class, not from this activity instance.
		assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
		activity.findViewById(R.id.ivLeft).performClick();
		assertFalse(MainActivity.mSlidingMenu.isMenuShowing());

		activity.findViewById(R.id.ivRight).performClick();
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press leaves the activity running; only the second one below finishes it.
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
