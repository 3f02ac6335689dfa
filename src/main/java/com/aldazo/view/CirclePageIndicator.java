/*
 * setViewPager links it to a pager: this view becomes the pager's listener, copies the current
 * page and asks for a new measure, because onMeasure and onDraw read the dot count from the
 * pager's adapter each time. onPageSelected moves the highlight. setCurrentItem drives the pager
 * itself and needs setViewPager to have run first.
 */
package com.aldazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点页码指示器。
 * One circle per page of its ViewPager, centred in a row; the current page's circle is filled
 * white, the others are outlined. It is the pager's page change listener and passes every event
 * on to the one set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;
	private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A 3 dp radius, e.g. 6 px at density 2.0; the outline is 1 dp wide.
		mRadius = 3 * density;
		mFillPaint.setColor(0xFFFFFFFF);
		mStrokePaint.setColor(0xFFFFFFFF);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(density);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener already on the pager, which is no longer called unless it is
		// passed to setOnPageChangeListener.
		viewPager.setOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		// Zero without a pager or adapter, so the view is measured with no dots and onDraw returns
		// early.
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Count diameters plus count - 1 gaps of one diameter, plus 2 px; with 3 pages and radius
		// 6 that is 36 + 24 + 2 = 62 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * 2 * mRadius + 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Circles are 4 radii apart, the row centred in the view.
		float rowWidth = (count - 1) * 4 * mRadius;
		// The first centre sits half the spare inner width in: width 62, no padding, 3 pages,
		// radius 6 gives rowWidth 48, left 7 and centres 7, 31 and 55.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = left + i * 4 * mRadius;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mFillPaint : mStrokePaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
