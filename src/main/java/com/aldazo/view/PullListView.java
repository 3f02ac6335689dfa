package com.aldazo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。
 * It has exactly one header of its own, the pull-to-refresh view (so a caller's first row is at
 * position 1, or at getHeaderViewsCount() when it adds headers of its own), and a load-more
 * footer. Neither is selectable, so a tap on them reaches no item listener.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/** 头部状态 */
	private static final int HEAD_DONE = 0;
	private static final int HEAD_PULL = 1;
	private static final int HEAD_RELEASE = 2;
	private static final int HEAD_REFRESHING = 3;
	/** 底部状态 */
	private static final int FOOT_MORE = 0;
	private static final int FOOT_LOADING = 1;
	private static final int FOOT_FAIL = 2;
	/** 手指移动距离与头部拉开距离之比 */
	private static final int RATIO = 2;

	private LinearLayout mHeadView;
	private TextView mHeadText;
	private ProgressBar mHeadProgress;
	private int mHeadHeight;
	private int mHeadState = HEAD_DONE;
	/**
	 * -1 means no start point yet: the gesture did not begin with the list at its top.
	 */
	private float mStartY = -1;
	private boolean mPulling;

	private LinearLayout mFootView;
	private View mFootContent;
	private TextView mFootText;
	private ProgressBar mFootProgress;
	private int mFootState = FOOT_MORE;

	private boolean mCanRefresh = true;
	private boolean mCanLoadMore = true;
	private boolean mAutoLoadMore = false;
	private boolean mDoRefreshOnUIChanged = false;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	/** Runs after a layout or scroll that showed the footer, outside the list's own layout pass. */
	private final Runnable mAutoLoad = new Runnable() {
		@Override
		public void run() {
			// Checked again when it runs, since state, data or scroll may have changed after
			// posting; a pending layout means positions are not current yet.
			if (mAutoLoadMore && mCanLoadMore && mFootState == FOOT_MORE && mLoadMoreListener != null
					&& !isLayoutRequested() && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
		}
	};

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadHeight = dp(60);
		mHeadView = new LinearLayout(context);
		LinearLayout headContent = new LinearLayout(context);
		headContent.setGravity(Gravity.CENTER);
		mHeadProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeadText = new TextView(context);
		headContent.addView(mHeadProgress);
		headContent.addView(mHeadText);
		// The header has a fixed height; setHeadState hides it with a top padding of minus that
		// height.
		mHeadView.addView(headContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeadHeight));
		setHeadState(HEAD_DONE);
		// Added in the constructor before any caller header, so it is always position 0, which
		// performItemClick relies on.
		addHeaderView(mHeadView, null, false);

		mFootView = new LinearLayout(context);
		LinearLayout footContent = new LinearLayout(context);
		footContent.setGravity(Gravity.CENTER);
		mFootProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFootText = new TextView(context);
		footContent.addView(mFootProgress);
		footContent.addView(mFootText);
		// Kept so setCanLoadMore can hide the content while the footer row itself stays.
		mFootContent = footContent;
		mFootView.addView(footContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
		mFootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFootClick();
			}
		});
		setFootState(FOOT_MORE);
		addFooterView(mFootView, null, false);

		// The list is its own scroll listener; a caller's setOnScrollListener replaces it and auto
		// loading stops.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/** false: the header can no longer be pulled. */
	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	/** false: the footer is hidden and nothing more is loaded, until it is set true again. */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (!canLoadMore) {
			// Clears a loading or failed state, so turning it back on starts from 加载更多.
			setFootState(FOOT_MORE);
		}
		// Only the content is hidden; the empty footer row stays, so positions do not change.
		mFootContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	/** true: more is loaded as soon as the last row shows; false: only on a tap of the footer. */
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	/**
	 * true: while the refresh runs, the header stays open showing 正在刷新... until
	 * onRefreshComplete; false: the header closes on release and the refresh runs without it.
	 */
	public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
		mDoRefreshOnUIChanged = doRefreshOnUIChanged;
	}

	public void onRefreshComplete() {
		// Also closes the header if it was kept open during the refresh.
		setHeadState(HEAD_DONE);
	}

	public void onLoadMoreComplete() {
		setFootState(FOOT_MORE);
	}

	/** 加载失败：底部提示点击重试 */
	public void onLoadingMoreFail() {
		setFootState(FOOT_FAIL);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, pulling is ignored, so a second refresh cannot start.
		if (!mCanRefresh || mHeadState == HEAD_REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press with the list at its top may pull; otherwise the start is taken on the
			// first move that finds the top.
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			// Finger travel halved: 240 px down opens 120 px. With the 60 dp header (180 px at
			// density 3), release needs 360 px of travel.
			int distance = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / RATIO;
			if (distance > 0) {
				if (!mPulling) {
					// The list stops tracking this gesture, so it neither scrolls nor clicks a row.
					mPulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				// Top padding distance - height: at 0 the header is hidden, at its height it is
				// fully shown, beyond that it stretches.
				setHeadState(distance >= mHeadHeight ? HEAD_RELEASE : HEAD_PULL);
				mHeadView.setPadding(0, distance - mHeadHeight, 0, 0);
				return true;
			}
			// Dragged back above the start point: the header closes, and the move stays consumed
			// since the list already dropped this gesture.
			if (mPulling) {
				setHeadState(HEAD_DONE);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mPulling) {
				mPulling = false;
				// Only a real release past the threshold refreshes; a cancel just closes the
				// header.
				if (mHeadState == HEAD_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setHeadState(HEAD_DONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A click on the footer loads more (or retries after a failure); a click on the header does
	 * nothing. Other positions go to the item listener as usual.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Position 0 is always this list's own header.
		if (position == 0) {
			return false;
		}
		// The last position is the load-more footer only while the caller adds no footers of its
		// own.
		if (position == getCount() - 1) {
			onFootClick();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			checkAutoLoad();
		}
	}

	/** Also called by the list after each layout, so a footer that comes into view loads more. */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Also true when all rows fit on the screen.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			checkAutoLoad();
		}
	}

	private void checkAutoLoad() {
		// Only a list with rows of its own loads more, not one showing just its header and footer.
		if (mAutoLoadMore && mCanLoadMore && mFootState == FOOT_MORE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// At most one check is pending; posting moves startLoadMore out of the scroll or
			// layout callback.
			removeCallbacks(mAutoLoad);
			post(mAutoLoad);
		}
	}

	private void onFootClick() {
		// Also runs from FOOT_FAIL, which is how a retry starts.
		if (mCanLoadMore && mFootState != FOOT_LOADING && mLoadMoreListener != null) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		// Set before the call, so a completion reported inside onLoadMore is not overwritten
		// afterwards.
		setFootState(FOOT_LOADING);
		mLoadMoreListener.onLoadMore();
	}

	private void startRefresh() {
		if (mRefreshListener == null) {
			// No listener: the pull simply closes.
			setHeadState(HEAD_DONE);
			return;
		}
		// Set before the call, so an onRefreshComplete made inside onRefresh is not overwritten.
		setHeadState(HEAD_REFRESHING);
		mRefreshListener.onRefresh();
	}

	private boolean isAtTop() {
		// At the top means the header row is first and no part of the first child is above the
		// list's top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void setHeadState(int state) {
		mHeadState = state;
		mHeadProgress.setVisibility(state == HEAD_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == HEAD_RELEASE) {
			mHeadText.setText("松开刷新");
		} else if (state == HEAD_REFRESHING) {
			mHeadText.setText("正在刷新...");
			// 0 keeps the whole header shown during the refresh; -height hides it.
			mHeadView.setPadding(0, mDoRefreshOnUIChanged ? 0 : -mHeadHeight, 0, 0);
		} else {
			mHeadText.setText("下拉刷新");
			// HEAD_PULL keeps the padding set by the move; only HEAD_DONE closes the header.
			if (state == HEAD_DONE) {
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			}
		}
	}

	private void setFootState(int state) {
		mFootState = state;
		mFootProgress.setVisibility(state == FOOT_LOADING ? View.VISIBLE : View.GONE);
		if (state == FOOT_LOADING) {
			mFootText.setText("正在加载...");
		} else if (state == FOOT_FAIL) {
			mFootText.setText("加载失败，点击重试");
		} else {
			mFootText.setText("加载更多");
		}
	}

	private int dp(int value) {
		// Rounded to the nearest pixel: 60 dp at density 1.5 is 90 px, 50 dp at density 2.625 is
		// 131 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
