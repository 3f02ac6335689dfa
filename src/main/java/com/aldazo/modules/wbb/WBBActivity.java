package com.aldazo.modules.wbb;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.aldazo.adapter.WBBItemAdapter;
import com.aldazo.main.BaseActivity;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.WBBItemInfo;
import com.aldazo.utils.Common;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博报
 * 
 */
public class WBBActivity extends BaseActivity{
	private PullListView mListView;
	private View mLoadingLayout;

	private LinkedList<WBBItemInfo> mDataList;
	private WBBItemAdapter mAdapter;
	/**
	 * Paging state. mPage is the 1-based page last shown, or the one a load-more or the first load
	 * asks for (a refresh sets it to 1 when its page arrives). mRefreshOrMoreTag is list_normal
	 * for the first load, list_refresh for pull-to-refresh and list_requestformore for load-more.
	 * mPageCount starts at Integer.MAX_VALUE so onMore is not blocked before the first response
	 * sets the real count.
	 */
	private int mPage = 1;
	private int mRefreshOrMoreTag = Common.list_normal;
	private int mPageCount = Integer.MAX_VALUE;
	private FinalBitmap mFb;
	/**
	 * 是否正在加载
	 */
	protected boolean mIsLoadingMore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aldazo_module_wbb);
		init();
	}

	public void init() {
		mLoadingLayout = findViewById(R.id.loadingLayout);
		mListView = (PullListView) findViewById(R.id.listview1);
		mFb=FinalBitmap.create(this);
		mListView.setAutoLoadMore(true);
		mDataList = new LinkedList<WBBItemInfo>();
		mAdapter = new WBBItemAdapter(this, mDataList, mFb);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				WBBActivity.this.onRefresh();
			}
		});
		mListView.setOnLoadListener(new PullListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Only one load-more request may be in flight at a time.
				if(!mIsLoadingMore){
					mIsLoadingMore = true;
					WBBActivity.this.onMore();
				}
			}
		});
		
		// Without a network only a toast is shown, and the list stays empty until the user
		// refreshes.
		if (NetWorkUtil.checkNetWork(this)) {
			loadNetData(mPage);
		} else {
			ToastUtils.showToast(this, R.string.network_fail);
		}
	}

	private void loadNetData(int pageIndex) {
		String url = NetURL.getMicroReportsList(pageIndex);
		HttpUtil.get(this, url, new WBBHandler());
	}

	private void updateListView() {
		// The first load ends the list's load-more state in the same way a load-more does.
		if (mRefreshOrMoreTag == Common.list_normal) {// 给listview 设置数据
			mListView.onLoadMoreComplete();
		} else if (mRefreshOrMoreTag == Common.list_refresh) {// 刷新
			mListView.onRefreshComplete();
		} else if (mRefreshOrMoreTag == Common.list_requestformore) {// 加载更多
			mListView.onLoadMoreComplete();
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onRefresh() {
		// A refresh always asks for page 1. The page counter and the old items are reset only when
		// its response parses, in WBBHandler.onSuccess, so a failed refresh keeps both.
		mRefreshOrMoreTag = Common.list_refresh;
		mListView.setCanLoadMore(true); // 保证一定加载更多
		loadNetData(1);
	}

	public void onMore() {
		Log.e("onMore");
		// Stops paging once the last page is reached. For example, with Pages = 3, pages 2 and 3
		// load, then load-more is switched off.
		if (mPage < mPageCount) {
			mRefreshOrMoreTag = Common.list_requestformore;
			// Incremented before the request, and undone by onFailure so a retry asks for the same
			// page again.
			mPage++;
			loadNetData(mPage);
		}else{
			mListView.setCanLoadMore(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Key presses go to the main activity whenever one exists, so it decides what back and
		// other keys do.
		if (MainActivity.mMainActivity != null) {
			return MainActivity.mMainActivity.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			// List positions are shifted by one relative to mDataList, so position 1 opens item 0;
			// the header row at 0 opens nothing.
			if (mDataList.size() > 0 && mDataList.size() > index - 1 && index - 1 >= 0) {
				Intent intent = new Intent(WBBActivity.this, WBBDetailActivity.class);
				intent.putExtra("NewsId", mDataList.get(index - 1).getNewsId());
				startActivity(intent);
			}
		}
	}

	private class WBBHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) {
			try {
				mLoadingLayout.setVisibility(View.GONE);
				mIsLoadingMore = false;
				mListView.setAutoLoadMore(true);
				// Expects {"Value":{"microReports":[...],"Pages":"n"}}. A missing key throws
				// JSONException and is handled as a failure.
				JSONObject valueObject = new JSONObject(content).getJSONObject("Value");
				JSONArray dataArray = valueObject.getJSONArray("microReports");
				mPageCount = Integer.parseInt(valueObject.getString("Pages"));
				// Clearing happens only after the response parsed, so a failed refresh keeps the
				// items already shown.
				if (mRefreshOrMoreTag == Common.list_refresh) {
					mPage = 1;
					mDataList.clear();
				}
				
				for (int i = 0; i < dataArray.length(); i++) {
					WBBItemInfo itemInfo = new WBBItemInfo();
					JSONObject jsonObject = dataArray.getJSONObject(i);
					// optString turns missing fields into empty strings instead of failing the
					// whole page.
					itemInfo.setNewsId(jsonObject.optString("NewsId"));
					itemInfo.setNewsTitle(jsonObject.optString("NewsTitle"));
					itemInfo.setNewsImage(jsonObject.optString("NewsImage"));
					itemInfo.setNewsType(jsonObject.optString("NewsType"));
					itemInfo.setTopicID(jsonObject.optString("TopicID"));
					itemInfo.setNewsInfo(jsonObject.optString("NewsInfo"));
					itemInfo.setNewsCreateTime(jsonObject.optString("NewsCreateTime"));
					itemInfo.setNewsAuthor(jsonObject.optString("NewsAuthor"));
					itemInfo.setNewsEditor(jsonObject.optString("NewsEditor"));
					mDataList.add(itemInfo);
				}
				// Ends the refresh or load-more state that matches mRefreshOrMoreTag, then
				// redraws.
				updateListView();
			} catch (JSONException e) {
				onFailure(e);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			if (!HttpUtil.hasShowErrorToast(error)) {
				ToastUtils.showToast(WBBActivity.this, R.string.nodata);
			}
			mIsLoadingMore = false;
			// Both states are ended because the failure may belong to either kind of request.
			mListView.onRefreshComplete();
			mListView.onLoadingMoreFail();
			mListView.setAutoLoadMore(false);//发生错误的时候不再自动加载更多,而需要用户手动点击
			// Undoes the increment of a load-more (or the first load's page 1, so a retry asks for
			// page 1); a refresh did not move the page counter.
			if (mRefreshOrMoreTag != Common.list_refresh) {
				mPage--;
			}
		}
	}
	
}
