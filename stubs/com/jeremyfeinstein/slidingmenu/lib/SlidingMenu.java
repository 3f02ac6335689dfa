/*
 * Replacement of jfeinstein's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib, library not served
 * by any registry): a left menu lying under a content view; showing the menu slides the content
 * right so that the behind offset of it stays in view, and a horizontal swipe opens or closes it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单在下，内容在上。showMenu/showContent 立即生效。
 */
public class SlidingMenu extends FrameLayout {

	/** 菜单在左侧 */
	public static final int LEFT = 0;

	/** 全屏任意位置都可滑出菜单 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** 不可滑出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private float mDownX, mDownY, mDownTranslation;
	private boolean mDragging;
	private boolean mDownOnOpenContent;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMode(int mode) {
		// The mode is stored but never read, so the menu always lies on the left; the library can
		// also put it on the right or on both sides.
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/**
	 * 菜单打开时内容区露出的宽度，取自dimen资源
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
			mMenu.requestLayout();
		}
		applyPosition(mMenuShowing ? openOffset() : 0);
	}

	public void setFadeDegree(float degree) {
		// The degree is stored but never read, so the menu is not dimmed while it slides in; the
		// library fades the menu by this degree as it opens.
		mFadeDegree = degree;
	}

	/**
	 * 设置内容视图（在上层），替换原有的
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyPosition(mMenuShowing ? openOffset() : 0);
	}

	/**
	 * 设置菜单视图（在下层），替换原有的
	 */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.rightMargin = mBehindOffset;
		addView(menu, 0, params);
		applyPosition(mMenuShowing ? openOffset() : 0);
	}

	public void showMenu() {
		mMenuShowing = true;
		applyPosition(openOffset());
	}

	public void showContent() {
		mMenuShowing = false;
		applyPosition(0);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/** 菜单打开时内容向右移动的距离 */
	private int openOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void applyPosition(float translation) {
		if (mContent != null) {
			mContent.setTranslationX(translation);
		}
		if (mMenu != null) {
			mMenu.setVisibility(translation > 0 || mMenuShowing ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyPosition(mMenuShowing ? openOffset() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev, false);
		return true;
	}

	/**
	 * 处理滑动：菜单关闭且触摸模式允许时向右滑打开；菜单打开时触摸露出的内容区，向左滑或点击关闭。
	 * 
	 * @return 拦截时是否接管此后的事件
	 */
	private boolean handleTouch(MotionEvent ev, boolean intercepting) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTranslation = mContent.getTranslationX();
			mDragging = false;
			mDownOnOpenContent = mMenuShowing && mDownX >= mDownTranslation;
			return mDownOnOpenContent;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = mMenuShowing ? (dx < 0 && mDownOnOpenContent)
						: (dx > 0 && mTouchModeAbove == TOUCHMODE_FULLSCREEN);
			}
			if (mDragging) {
				applyPosition(Math.max(0, Math.min(openOffset(), mDownTranslation + dx)));
			}
			return mDragging || mDownOnOpenContent;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				if (mContent.getTranslationX() > openOffset() / 2f) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mDownOnOpenContent && !intercepting && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				showContent();
			}
			mDragging = false;
			mDownOnOpenContent = false;
			return false;
		}
		return false;
	}
}
