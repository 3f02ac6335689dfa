/*
 * Builds a header view that shows a swipeable carousel of top-story images for one category, with
 * a title line and page dots. The constructor inflates the layout and starts a thread that reads
 * cached items from NewsInfoDao. The UI thread then sets up the pager, builds one ImageView per
 * item and, if the cache was empty and a category id is set, fetches from the server. A successful
 * response is parsed and saved on another thread, and the result is handed back to the UI thread
 * to rebuild the images and reset the adapter. mAdImageInfoList and mImageViews must stay
 * index-aligned, because the adapter takes its count from one and its pages from the other. The
 * Context must be an Activity, since it is cast to call runOnUiThread.
 */
package com.aldazo.modules.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.dao.NewsInfoDao;
import com.aldazo.main.R;
import com.aldazo.model.News;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.Log;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ParserUtil;
import com.aldazo.view.ChildViewPager;
import com.aldazo.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewsAdLayout extends LinearLayout {
	private NewsInfoDao mNewsInfoDao;
	private ChildViewPager mAdViewPager;
	private CirclePageIndicator mCirclePageIndicator;
	private MyADAdapter mAdAdapter;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private LinkedList<News> mAdImageInfoList = new LinkedList<News>();
	private Context mContext;
	private TextView mTitleTv;
	private View mAdView;	
	private FinalBitmap mFb;
	private String mCategoryId = null;
	/**
	 * Used as the category id when mCategoryId is null or the string "null"; a matching id selects
	 * the home headline URL.
	 */
	private String mHeadlineId = "10101010";

	public NewsAdLayout(Context context,String categoryId,FinalBitmap fb) {
		super(context);
		mContext = context;
		mCategoryId = categoryId;
		mFb = fb;
		mAdView = LayoutInflater.from(mContext).inflate(R.layout.news_adimage,
				null);
		addView(mAdView);
		// The database read runs off the UI thread. Any Throwable is logged rather than ending the
		// app.
		Thread newThread = new Thread() {
			public void run() {
				try {
					loadData();
				} catch (Throwable t) {
					Log.e(t);
				}
			}
		};
		newThread.start();
	}

	private void initViewPager() {
		mAdView.setVisibility(View.VISIBLE);
		int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		// The height keeps a fixed ratio to the screen width: 1080 px wide gives 1080/1.66 =
		// 650.6, which is cut to 650 px.
		int adLayoutHeight = (int)(screenWidth/1.66);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(screenWidth,adLayoutHeight);
		View viewGroup = mAdView.findViewById(R.id.adLayout);
		viewGroup.setLayoutParams(cParams);
		mTitleTv = (TextView)mAdView.findViewById(R.id.tv_title);
		mAdViewPager = (ChildViewPager) mAdView.findViewById(R.id.vp);
		mCirclePageIndicator = (CirclePageIndicator) mAdView
				.findViewById(R.id.circlePageIndicator1);
		mCirclePageIndicator
				.setOnPageChangeListener(new MyADPageChangeListener());
		mAdViewPager
				.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

					@Override
					public void onSingleTouch() {
						// Opens the item on the current page; this relies on the pager position
						// matching the index in mAdImageInfoList.
						int currentItem = mAdViewPager.getCurrentItem();
						Intent intent = new Intent(mContext,
								NewsDetailActivity.class);
						intent.putExtra("NewsId",
								mAdImageInfoList.get(currentItem).getNewsId());
						intent.putExtra("from_news_top", true);
						mContext.startActivity(intent);
					}
				});
	}

	/**
	 * adapter是以list为单位添加图片的，所有在更新数据时要注意，image列表与数据的同步
	 */
	private void loadData() {
		mNewsInfoDao = new NewsInfoDao(mContext, "db_newstopad");
		mAdImageInfoList = mNewsInfoDao.getListItemsByCategoryId(mCategoryId);
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				initViewPager();
				// Images are built only from a non-empty cache. Otherwise the adapter starts with
				// empty lists and shows no pages.
				if (mAdImageInfoList.size() > 0) {
					mAdView.setVisibility(View.VISIBLE);
					showTheAdImage(mAdImageInfoList);
				}

				mAdAdapter = new MyADAdapter(mContext, mAdImageInfoList,
						mImageViews);
				mAdViewPager.setAdapter(mAdAdapter);
				mCirclePageIndicator.setViewPager(mAdViewPager);
				mCirclePageIndicator.invalidate();
				// The server is asked only when the cache had nothing and a non-empty category id
				// exists.
				if (!TextUtils.isEmpty(mCategoryId)
						&& mAdImageInfoList.size() == 0) {
					loadNetData();
				}
			}
		});
	}

	public void loadNetData() {
		boolean netWorkState = NetWorkUtil.checkNetWork(mContext);
		String url;
		// Without a network connection nothing is requested, and the view keeps its current state.
		if (netWorkState) {
			if(mCategoryId == null || "null".equals(mCategoryId)){
				mCategoryId = mHeadlineId;
			}
			if (mHeadlineId.equals(mCategoryId)) {
				url = NetURL.getHomeHeadlineTop();
			} else {
				// A channel id must be numeric here, because it is parsed with Integer.valueOf.
				url = NetURL.getChannelTop(Integer.valueOf(mCategoryId));
			}
			HttpUtil.get(mContext, url, new HttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					// Parsing and saving the response happen on a new thread, not on the UI
					// thread.
					new NetDataThread(content).start();
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// The carousel is hidden when the request fails.
					mAdView.setVisibility(View.GONE);
				}
			});
		}
	}

	public void showTheAdImage(List<News> adImageInfoList) {
		ImageView imageView;
		// Old views are dropped so the image list lines up index by index with the new data.
		if (mImageViews != null && mImageViews.size() > 0) {
			mImageViews.clear();
		}
		for (News adItemInfo : adImageInfoList) {
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.headline_loading);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The news id is stored as the view id; AdImageClicked reads it back as the NewsId
			// extra, so it must parse as an int.
			imageView.setId(Integer.parseInt(adItemInfo.getNewsId()));
			if (!TextUtils.isEmpty(adItemInfo.getNewsImage())) {
				mFb.display(imageView,adItemInfo.getNewsImage(),
						R.drawable.headline_loading);
			} else {
				imageView.setImageDrawable(mContext.getResources().getDrawable(
						R.drawable.headline_loading));
			}
			mImageViews.add(imageView);
			imageView.setOnClickListener(new AdImageClicked());
		}

		View adTitleLayout = mAdView.findViewById(R.id.adTitleLayout);
		if (adImageInfoList != null && adImageInfoList.size() > 0
				&& mTitleTv != null) {
			adTitleLayout.setVisibility(View.VISIBLE);
			// The title starts with the first item; after that, the page-change listener keeps it
			// in step.
			News news = adImageInfoList.get(0);
			mTitleTv.setText(news.getNewsTitle());
		} else {
			adTitleLayout.setVisibility(View.GONE);
		}
		if (mCirclePageIndicator != null) {
			// The dots are hidden when there are zero or one images.
			if (adImageInfoList.size() <= 1) {
				mCirclePageIndicator.setVisibility(View.GONE);
			} else {
				mCirclePageIndicator.setVisibility(View.VISIBLE);
			}
		}

	}

	private class NetDataThread extends Thread {
		private String content;

		public NetDataThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			super.run();
			// This reassigns the shared list from the background thread; the UI runnable below
			// reads the new value.
			mAdImageInfoList = ParserUtil.getAndSaveChannelList(mContext, true,
					false, mCategoryId, content);
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						mAdView.setVisibility(VISIBLE);
						showTheAdImage(mAdImageInfoList);
						// The adapter gets both new lists, and setting it again on the pager
						// rebuilds the pages before the indicator returns to page 0.
						mAdAdapter.setData(mAdImageInfoList, mImageViews);
						mAdViewPager.setAdapter(mAdAdapter);
						mCirclePageIndicator.setCurrentItem(0);
					} catch (Exception e) {
						Log.e(e);
					}

				}
			});
		}
	}

	private class MyADPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mTitleTv.setText(mAdImageInfoList.get(position).getNewsTitle());
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Serves the prebuilt ImageViews as pages; the count comes from the news list, so both lists
	 * must have equal length.
	 */
	private class MyADAdapter extends PagerAdapter {
		private List<News> mAdList;
		private List<ImageView> mImageViews;

		public MyADAdapter(Context context, List<News> data,
				List<ImageView> list) {
			this.mAdList = data;
			this.mImageViews = list;
		}

		public void setData(List<News> data, List<ImageView> list) {
			this.mAdList = data;
			this.mImageViews = list;
		}

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the data changes.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	/*
	 * AdImage onClick();
	 */
	public class AdImageClicked implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(mContext, NewsDetailActivity.class);
			// The news id comes from the view id set in showTheAdImage.
			intent.putExtra("NewsId", "" + v.getId());
			intent.putExtra("from_news_top", true);
			mContext.startActivity(intent);
		}
	}
}
