/*
 * Keeps a row of text tabs in a horizontal scroll strip in step with a ViewPager. setViewPager
 * must come first: it registers this view as the pager's page listener and then builds the tabs
 * from the pager's adapter. A page change runs onPageSelected, then selectTab, which restyles the
 * tabs, records mSelectedIndex and queues a scroll; onDraw reads mSelectedIndex to place the
 * underline. A tab tap goes the other way, through setCurrentItem, so the pager's own callback
 * does the restyling.
 */
package com.aldazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 频道标签栏。
 * One tab per page of the ViewPager, titled with the adapter's page titles; a tap on a tab
 * selects its page, and the current tab is drawn in red and underlined. It is the pager's page
 * change listener and passes every event on to the one set with setOnPageChangeListener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private static final int COLOR_SELECTED = 0xFFD8232A;
	private static final int COLOR_NORMAL = 0xFF888888;

	/**
	 * The only child of the scroll view; tabs are added in adapter order, so a child's index is
	 * its page index.
	 */
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedIndex;
	private Paint mPaint = new Paint();

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// A ViewGroup skips onDraw by default, and without this call the underline would not be
		// drawn.
		setWillNotDraw(false);
		mTabLayout = new LinearLayout(context);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mPaint.setColor(COLOR_SELECTED);
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any listener already set on the pager, so outside code must use this
		// class's setOnPageChangeListener to keep getting events.
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Builds the tabs again from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// A pager with no adapter gets no tabs; selectTab then styles nothing, and onDraw finds no
		// child to underline.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			// Copied to a final local so each click listener captures its own page number.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// A rebuild drops the old tab views, so the highlight is applied again for the page
		// already showing.
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void selectTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			TextView tab = (TextView) mTabLayout.getChildAt(i);
			boolean selected = i == index;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
		// Centres the selected tab once the tabs are laid out.
		post(new Runnable() {
			@Override
			public void run() {
				View tab = mTabLayout.getChildAt(mSelectedIndex);
				if (tab != null) {
					// The scroll is posted because new tabs have no position until layout. It
					// reads mSelectedIndex when it runs, so the latest selection wins. Example: a
					// 100px tab at left 300 in a 400px-wide strip scrolls to 300 − (400 − 100) / 2
					// = 150, which centres it.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			}
		});
		invalidate();
	}

	/** 选中标签下的横线 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt gives null for an index with no child, as when there are no tabs.
		View tab = mTabLayout.getChildAt(mSelectedIndex);
		if (tab != null) {
			float line = 3 * getResources().getDisplayMetrics().density;
			// The bar is 3dp high along the bottom edge and spans the tab's left and right in
			// content coordinates, so it scrolls with the tab.
			canvas.drawRect(tab.getLeft(), getHeight() - line, tab.getRight(), getHeight(), mPaint);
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
		selectTab(position);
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
