/*
 * Shows a paged list of topics fetched from the server in a PullListView that supports
 * pull-to-refresh and automatic load-more. loadNetData requests page mPage and, on success, either
 * replaces the list (refresh) or appends to it, then ends the matching loading state through
 * updateListView. mPage, mPageCount, mRefreshOrMoreTag and isLoadingMore are shared by the list
 * listeners and the HTTP callbacks: refresh resets the page to 1, load-more advances it only while
 * below the page count, and a failure rolls a load-more page back. The adapter shares the same
 * LinkedList, and images load through FinalBitmap only when the image setting allows.
 */
package com.aldazo.modules.subject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.SubjectItemInfo;
import com.aldazo.utils.Common;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.Log;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ToastUtils;
import com.aldazo.view.PullListView;

import java.util.LinkedList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectActivity extends BaseActivity {

	/**
	 * Read from settings once in init; the adapter checks it for every row.
	 */
	private boolean mDownloadImage;

	/**
	 * The same instance is shared with the adapter; refresh clears it in place and load-more
	 * appends to it.
	 */
	private LinkedList<SubjectItemInfo> mDatalist = new LinkedList<SubjectItemInfo>();

	/**
	 * 1-based page number; mPageCount comes from the "Pages" field of the last successful
	 * response.
	 */
	private int mPage = 1;
	private int mPageCount;
	private SubAdapter mAdapter;

	private View mLoadingLayout;
	private PullListView mListView;
	// 标记当前执行的事件是刷新还是加载更多
	private int mRefreshOrMoreTag = Common.list_normal;
	/**
	 * Keeps load-more from sending overlapping requests: set in the load listener and cleared in
	 * both HTTP callbacks.
	 */
	boolean isLoadingMore = false;
	/**
	 * Created and given its disk cache path before init, because the adapter calls display on it.
	 */
	private FinalBitmap mFb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		// 配置imageCache
		mFb = FinalBitmap.create(this);
		// 设置缓存文件夹
		mFb.configDiskCachePath(CommonUtil.getCacheDir(this));
		init();

	}

	public void init() {
		mLoadingLayout = findViewById(R.id.loadingLayout);
		mListView = (PullListView) findViewById(R.id.listview1);
		// The list stays hidden behind the loading layout until the first response arrives.
		mListView.setVisibility(View.GONE);
		Log.i("path:" + CommonUtil.getCacheDir(this));
		mListView.setAutoLoadMore(true);
		mListView.setDoRefreshOnUIChanged(true);
		// 设置下拉刷新监听器
		mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SubjectActivity.this.onRefresh();
			}
		});

		// 设置加载更多监听
		mListView.setOnLoadListener(new PullListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (!isLoadingMore) {
					isLoadingMore = true;
					SubjectActivity.this.onMore();
				}
			}
		});

		mDownloadImage = CommonUtil.isDownloadImage(this);
		mAdapter = new SubAdapter(this, mDatalist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new ListItemClickListener());

		// Without a network only a toast is shown; no request is made and the list stays hidden.
		if (NetWorkUtil.checkNetWork(this)) {
			// 加载网络数据
			loadNetData();
		} else {
			ToastUtils.showToast(this, R.string.network_fail);
		}
	}

	/** 加载网络数据 */
	private void loadNetData() {

		String url = NetURL.getSpecialTopic(mPage);
		HttpUtil.get(this, url, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				mLoadingLayout.setVisibility(View.GONE);
				isLoadingMore = false;
				mListView.setVisibility(View.VISIBLE);
				mListView.setAutoLoadMore(true);

				JSONObject object = new JSONObject(content);
				JSONObject value = object.getJSONObject("Value");
				mPageCount = Integer.parseInt(value.getString("Pages"));
				JSONArray specialTopicModel = value
						.getJSONArray("specialTopicModel");
				// Old items are cleared only after a successful refresh response, so a failed
				// refresh leaves the current list on screen.
				if (mRefreshOrMoreTag == Common.list_refresh) {
					if (mDatalist.size() > 0) {
						mDatalist.clear();
					}
				}
				for (int i = 0; i < specialTopicModel.length(); i++) {
					SubjectItemInfo info = new SubjectItemInfo();
					JSONObject temp = specialTopicModel.getJSONObject(i);
					// optString returns an empty string for a missing field, so an incomplete item
					// is still added.
					info.setSid(temp.optString("sid"));
					info.setsImage(temp.optString("sImage"));
					info.setsInfo(temp.optString("sInfo"));
					info.setsTime(temp.optString("sTime"));
					info.setsTitle(temp.optString("sTitle"));
					mDatalist.add(info);
				}
				updateListView();
			}

			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				mLoadingLayout.setVisibility(View.GONE);
				isLoadingMore = false;
				mListView.setVisibility(View.VISIBLE);
				mListView.onRefreshComplete();
				mListView.onLoadingMoreFail();
				// Auto load-more is turned off after a failure and turned back on by the next
				// success.
				mListView.setAutoLoadMore(false);
				// 只回退加载更多的页数，刷新失败仍是第一页
				if (mPage > 1) {
					// Undoes the increment from onMore, so the next load-more asks for the same
					// page again.
					mPage--;
				}
			}
		});
	}

	/** 设置listview的view */
	private void updateListView() {
		// The first load (list_normal) and load-more both end the load-more footer; only refresh
		// ends the pull header.
		if (mRefreshOrMoreTag == Common.list_normal) {
			mListView.onLoadMoreComplete();
		} else {
			if (mRefreshOrMoreTag == Common.list_refresh) {
				mListView.onRefreshComplete();
			} else if (mRefreshOrMoreTag == Common.list_requestformore) {
				mListView.onLoadMoreComplete();
			}
		}
		// The list is the one the adapter already holds; notifyDataSetChanged makes the view
		// redraw from it.
		mAdapter.setData(mDatalist);
		mAdapter.notifyDataSetChanged();
	}

	public void onRefresh() {
		mRefreshOrMoreTag = Common.list_refresh;
		mPage = 1;
		// Re-enables load-more, which onMore switches off at the last page.
		mListView.setCanLoadMore(true); // 保证一定加载更多
		loadNetData();
	}

	public void onMore() {
		// Example: with mPageCount 3 and mPage 2 the page becomes 3 and is requested; at mPage 3
		// no request is sent and load-more is turned off.
		if (mPage < mPageCount) {
			// 加载更多标记
			mRefreshOrMoreTag = Common.list_requestformore;
			mPage++;
			// 加载数据
			loadNetData();
		} else {
			mListView.setCanLoadMore(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handed to the main activity's static instance when it is set, otherwise
		// handled normally.
		return MainActivity.mMainActivity != null ? MainActivity.mMainActivity
				.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	/** 监听 */
	class ListItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {

			// The item is read at pos - 1, so list position 1 maps to the first entry and position
			// 0 is never treated as data.
			Intent intent = new Intent(SubjectActivity.this,
					SubjectDetailActivity.class);
			// 获得点击的item
			SubjectItemInfo info = mDatalist.get(pos - 1);
			// 设置标题
			intent.putExtra("NewsTitle", info.getsTitle());
			intent.putExtra("NewsId", info.getSid());
			startActivity(intent);
		}

	}

	/**
	 * Caches a row's three child views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView contentView;
	}

	/** 适配器 */
	class SubAdapter extends BaseAdapter {
		private LinkedList<SubjectItemInfo> mData = new LinkedList<SubjectItemInfo>();

		private Context mContext;

		public SubAdapter(Context context, LinkedList<SubjectItemInfo> data) {
			this.mContext = context;
			mData = data;
		}

		public void setData(LinkedList<SubjectItemInfo> datalist) {
			mData = datalist;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; otherwise its cached holder
			// is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.subject_item, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.sub_image);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.sub_title);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.sub_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 获得实例对象
			SubjectItemInfo info = mData.get(position);
			holder.titleView.setText(info.getsTitle());

			holder.contentView.setText(info.getsInfo());
			// The image shows only when the setting is on and the item has an image URL; otherwise
			// the placeholder is set and the view hidden, so a recycled row never keeps another
			// item's picture.
			if (mDownloadImage && !TextUtils.isEmpty(info.getsImage())) {
				holder.iconView.setVisibility(View.VISIBLE);
				mFb.display(holder.iconView, info.getsImage(),
						R.drawable.baselogo);
			} else {
				holder.iconView.setImageDrawable(getResources().getDrawable(
						R.drawable.baselogo));
				holder.iconView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mFb != null) {
			// Only the in-memory bitmap cache is released; the disk cache path set in onCreate is
			// left alone.
			mFb.clearMemoryCache();
		}
	}

}
