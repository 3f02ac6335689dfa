package com.aldazo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** DragListView: a long-pressed row dragged by touch moves its item in the adapter's list. */
@RunWith(RobolectricTestRunner.class)
public class DragListViewTest {

	/**
	 * Every event of one gesture shares the down time, so the view treats them as one gesture.
	 */
	public static void touch(View v, int action, float x, float y, long downTime) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// Each event is obtained fresh and is recycled once dispatched.
		e.recycle();
	}

	/** Presses row from (holding it for the long-press time when hold), moves to y and lifts. */
	public static void drag(ListView list, int from, float y, boolean hold) {
		// getChildAt counts from the first visible row, not from the adapter's first position.
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		float x = list.getWidth() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, down);
		if (hold) {
			// Idles 50 ms past the long-press timeout so the long press fires before the move.
			ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		}
		touch(list, MotionEvent.ACTION_MOVE, x, y, down);
		touch(list, MotionEvent.ACTION_UP, x, y, down);
		// Runs whatever the drop posted, so the adapter's list is updated before it is checked.
		ShadowLooper.idleMainLooper();
	}

	public static float centre(ListView list, int pos) {
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		return row.getTop() + row.getHeight() / 2f;
	}

	@Test
	public void longPressAndDragMovesTheItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragListView list = new DragListView(activity, null);
		List<String> data = new ArrayList<String>(Arrays.asList("A", "B", "C", "D"));
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
		// This opaque colour is what the dragged row is checked against.
		list.setDragBackground(0xFF112233);
		activity.setContentView(list);
		// Lays the list out so that its child rows exist.
		ShadowLooper.idleMainLooper();

		// held: A dropped on C's row takes its place; while dragged the row has the drag colour
		View row = list.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, 10, centre(list, 0), down);
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
		touch(list, MotionEvent.ACTION_MOVE, 10, centre(list, 2), down);
		assertEquals(0xFF112233, ((ColorDrawable) row.getBackground()).getColor());
		touch(list, MotionEvent.ACTION_UP, 10, centre(list, 2), down);
		ShadowLooper.idleMainLooper();
		// A is taken from 0 and put at 2: B, C, A, D.
		assertEquals(Arrays.asList("B", "C", "A", "D"), data);

		// a quick swipe is no drag
		drag(list, 3, centre(list, 0), false);
		assertEquals(Arrays.asList("B", "C", "A", "D"), data);

		// dropped below the last row: to the end
		drag(list, 0, list.getHeight() - 1, true);
		assertEquals(Arrays.asList("C", "A", "D", "B"), data);
	}
}
