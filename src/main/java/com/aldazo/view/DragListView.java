package com.aldazo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的ListView。
 * Long-press a row and drag it: the row follows the finger in the drag background colour, and on
 * release its item is moved in the adapter's data to the row under the finger. The adapter must
 * be an ArrayAdapter, whose list is the caller's own list.
 */
public class DragListView extends ListView {
	private int mDragBackground;
	private int mTouchSlop;
	private int mDownX;
	private int mDownY;
	/** 按下的行，拖动中即被拖的行 */
	private int mDragPos = INVALID_POSITION;
	private View mDragView;
	private Drawable mSavedBackground;
	private boolean mDragging;

	/**
	 * Posted on a press on a row; removed on an early move, an up or a cancel.
	 */
	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 拖动时行的背景色 */
	public void setDragBackground(int color) {
		mDragBackground = color;
	}

	/**
	 * A drag starts when the finger has stayed on a row for the long-press time, either when the
	 * timer runs out or when the first move past the touch slop comes that late.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			mDragPos = pointToPosition(x, y);
			if (mDragPos != INVALID_POSITION) {
				// Only a press on a row can start a drag; a press below the last row gets no
				// timer.
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mDragPos != INVALID_POSITION
					&& (Math.abs(y - mDownY) > mTouchSlop || Math.abs(x - mDownX) > mTouchSlop)) {
				removeCallbacks(mLongPress);
				// A move before the long-press time is a scroll: the row is dropped and this
				// gesture can no longer start a drag.
				if (ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
					startDrag();
				} else {
					mDragPos = INVALID_POSITION;
				}
			}
			if (mDragging) {
				// The row follows the finger only vertically, from where the press began;
				// returning here keeps the list from scrolling.
				mDragView.setTranslationY(y - mDownY);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			if (mDragging) {
				// A cancel passes -1, so the row goes back without its item moving.
				stopDrag(ev.getAction() == MotionEvent.ACTION_UP ? y : -1);
				return true;
			}
			// A tap or short press ends here, and super still gets the up so the row's click
			// happens.
			mDragPos = INVALID_POSITION;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startDrag() {
		// mDragPos is an adapter position; its child index is that minus the first visible
		// position. Null if the row has scrolled off.
		View row = getChildAt(mDragPos - getFirstVisiblePosition());
		if (row == null) {
			mDragPos = INVALID_POSITION;
			return;
		}
		// The list and its rows forget this gesture, so it ends in no click and no scroll.
		long now = android.os.SystemClock.uptimeMillis();
		MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		// Sent through super so this class's own cancel handling does not reset mDragPos.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mDragging = true;
		mDragView = row;
		mSavedBackground = row.getBackground();
		row.setBackgroundColor(mDragBackground);
		// Lifts the row so it is drawn above its neighbours; setTranslationZ needs API 21.
		row.setTranslationZ(4 * getResources().getDisplayMetrics().density);
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
	}

	/** Puts the row back; with y >= 0 the item moves to the row at y. */
	private void stopDrag(int y) {
		mDragging = false;
		mDragView.setTranslationY(0);
		mDragView.setTranslationZ(0);
		mDragView.setBackground(mSavedBackground);
		mDragView = null;
		if (y >= 0) {
			moveItem(mDragPos, positionAt(y));
		}
		mDragPos = INVALID_POSITION;
	}

	/** The row whose laid-out bounds hold y; above or below the rows, the first or last shown. */
	private int positionAt(int y) {
		int first = getFirstVisiblePosition();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Rows are checked top to bottom, so a y in the divider gap counts for the row below
			// it.
			if (y < getChildAt(i).getBottom()) {
				return first + i;
			}
		}
		// Below the last row: the last row shown, which moveItem clamps to the last item.
		return first + count - 1;
	}

	/** 把from位置的数据移到to位置 */
	@SuppressWarnings("unchecked")
	private void moveItem(int from, int to) {
		ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
		// Clamped to the last item, e.g. when the finger ends on a footer row.
		to = Math.min(to, adapter.getCount() - 1);
		// from == to means it was dropped on its own row; nothing to move.
		if (from == to || from < 0 || to < 0) {
			return;
		}
		Object item = adapter.getItem(from);
		// Off so remove and insert do not each notify; the single notify below redraws once.
		adapter.setNotifyOnChange(false);
		// remove takes the first equal item, so with equal items an earlier copy may be the one
		// that moves.
		adapter.remove(item);
		adapter.insert(item, to);
		adapter.notifyDataSetChanged();
	}
}
