package com.aldazo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在列表等可滚动父控件中的ViewPager。
 * It takes every touch on it: horizontal swipes are kept from its parents, vertical ones are let
 * go to them, and a tap (down and up without moving past the touch slop) calls the
 * OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener mOnSingleTouchListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mMoved;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mOnSingleTouchListener = listener;
	}

	/** The pages get no touches of their own, so a tap is seen here only. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			// Claimed at once, before the direction is known, so the parent cannot take the
			// gesture on its first move.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop || dy > mTouchSlop) {
				mMoved = true;
			}
			// Decided again on every move: mostly horizontal keeps the parent out, and a tie
			// counts as horizontal.
			getParent().requestDisallowInterceptTouchEvent(dx >= dy);
			break;
		case MotionEvent.ACTION_UP:
			// Any move past the slop cancels the tap, even if the finger comes back to where it
			// started.
			if (!mMoved && mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onSingleTouch();
			}
			break;
		}
		// The pager still gets every event so it can page; the tap check above consumes nothing.
		super.onTouchEvent(ev);
		return true;
	}
}
