package com.aldazo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** PullListView's load-more paths. */
@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {

	private PullListView list;
	private int loads;

	private View footer() {
		// The footer is the adapter's last position.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	private String footerText() {
		// The footer text is the second child of the footer's first child. This helper breaks if
		// the footer layout changes.
		return ((TextView) ((ViewGroup) ((ViewGroup) footer()).getChildAt(0)).getChildAt(1)).getText().toString();
	}

	/** Scrolls to the top, then to the last row (the footer shows below it). */
	public static void scrollToEnd(ListView list) {
		// Scrolling away first makes every call reach the end anew.
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// count - 2 is the last data row; the footer sits below it.
		list.setSelection(list.getCount() - 2);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void loadMoreAutoByTapAfterFailureAndNoMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullListView(activity, null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		// Counts load requests instead of loading anything.
		list.setOnLoadListener(() -> loads++);
		list.setAutoLoadMore(true);
		activity.setContentView(list);
		ShadowLooper.idleMainLooper();
		assertEquals(0, loads);

		// auto: reaching the last row loads more, once while it loads
		scrollToEnd(list);
		assertEquals(1, loads);
		assertEquals("正在加载...", footerText());
		// Reaching the end again while loading does not load again.
		scrollToEnd(list);
		assertEquals(1, loads);

		// failure: no automatic retry; a tap on the footer retries
		list.onLoadingMoreFail();
		assertEquals("加载失败，点击重试", footerText());
		scrollToEnd(list);
		assertEquals(1, loads);
		footer().performClick();
		assertEquals(2, loads);

		// auto off: only a tap on the footer loads more
		list.onLoadMoreComplete();
		list.setAutoLoadMore(false);
		scrollToEnd(list);
		assertEquals(2, loads);
		footer().performClick();
		assertEquals(3, loads);

		// no more: the footer hides and nothing loads
		list.onLoadMoreComplete();
		list.setAutoLoadMore(true);
		// setCanLoadMore(false) stops both the automatic load and the footer tap, even with
		// auto-load on.
		list.setCanLoadMore(false);
		scrollToEnd(list);
		footer().performClick();
		assertEquals(3, loads);
		// Only the footer's content is hidden; the footer row stays in the adapter.
		assertEquals(View.GONE, ((ViewGroup) footer()).getChildAt(0).getVisibility());
	}
}
