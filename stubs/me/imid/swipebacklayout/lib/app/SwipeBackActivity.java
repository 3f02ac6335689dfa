/*
 * Replacement of SwipeBackLayout's me.imid.swipebacklayout.lib.app.SwipeBackActivity (library not
 * served by any registry): a FragmentActivity whose screen follows a swipe that starts at the left
 * edge, and closes when released far enough to the right.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 从左边缘向右滑动关闭的Activity。
 */
public class SwipeBackActivity extends FragmentActivity {

	/** 左边缘可开始滑动的宽度（dp） */
	private static final int EDGE_DP = 20;

	/** 松手时超过内容宽度的这一比例即关闭 */
	private static final float CLOSE_FRACTION = 0.3f;

	private float mDownX, mDownY;
	private boolean mEdgeTouch;
	private boolean mSwiping;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View content = findViewById(android.R.id.content);
		if (content == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mEdgeTouch = mDownX <= EDGE_DP * getResources().getDisplayMetrics().density;
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mEdgeTouch && !mSwiping && dx > ViewConfiguration.get(this).getScaledTouchSlop()
					&& dx > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// 滑动开始后，子视图不再收到这次触摸
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				content.setTranslationX(Math.max(0, dx));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mEdgeTouch = false;
			if (mSwiping) {
				mSwiping = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& ev.getX() - mDownX > content.getWidth() * CLOSE_FRACTION) {
					finish();
				} else {
					// The content jumps straight back into place; SwipeBackLayout slides it back,
					// and on close slides it off screen before the activity finishes.
					content.setTranslationX(0);
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
