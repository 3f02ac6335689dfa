/*
 * Runs a keyword search for news and shows the results in a list that asks for the next page when
 * it is scrolled to its end. The search button checks the network and the input, resets paging,
 * URL-encodes the keyword, clears mDataList and requests page 1. After that, the load-more
 * listener calls onMore, which raises mPage while it is below mPageCount. Each request stores a
 * new SearchHandler in mHandler, and only that handler's replies change the screen, appending
 * parsed items to mDataList, the list the adapter reads. Tapping a row opens NewsDetailActivity
 * with that row's NewsId.
 */
package com.aldazo.modules.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.SearchItemInfo;
import com.aldazo.modules.news.NewsDetailActivity;
import com.aldazo.utils.Common;
import com.aldazo.utils.DateUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ToastUtils;
import com.aldazo.view.PullListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity 
{

	/**
	 * Set by the load-more listener before it calls onMore and cleared when the current handler
	 * replies, so further load-more triggers while a page is pending do nothing.
	 */
	public boolean	mIsLoadingMore;	

	/**
	 * Shared by reference with mAdapter: a new search clears it, each successful reply appends to
	 * it, and updateListView then notifies the adapter.
	 */
	private LinkedList<SearchItemInfo>	mDataList;
	private SearchAdapter			mAdapter;
	private PullListView			mListView;
	/** The handler of the latest request; replies to older ones are ignored. */
	private SearchHandler			mHandler;
	
	
	/**
	 * 1-based number of the page most recently requested for keyWord.
	 */
	private int						mPage = 1;
	/**
	 * Total page count from the latest reply's Pages field; it is Integer.MAX_VALUE before any
	 * reply, so the first onMore of a search is never refused.
	 */
	private int						mPageCount = Integer.MAX_VALUE;
	private View					mLoadingLayout;
	/**
	 * URL-encoded form of the typed text, reused for every page of the same search.
	 */
	private String					keyWord;
	private Button					mSearchBtn;
	private EditText				mEditText;
	
	/**
	 * list_normal until the first load-more (a new search does not reset it), list_requestformore
	 * after a load-more and list_refresh after a refresh. Both list_normal and list_requestformore
	 * finish the list's load-more state.
	 */
	private int mRefreshOrMoreTag = Common.list_normal;
	private String notice = "请填写搜索关键字";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTheme();
		setContentView(R.layout.aldazo_module_search);
		init();
	}

	public void init() {
		mEditText = (EditText) findViewById(R.id.search_ed);
		mSearchBtn = (Button) findViewById(R.id.search_surebtn);
		mSearchBtn.setOnClickListener(new MyOnClickListener());
		mLoadingLayout = findViewById(R.id.loadingLayout);
        mDataList = new LinkedList<SearchItemInfo>();
        mAdapter = new SearchAdapter(this, mDataList);
        mListView = (PullListView) findViewById(R.id.listview1);
        // The list stays hidden, with mLoadingLayout shown instead, until the first reply of a
        // search arrives.
        mListView.setVisibility(View.GONE);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new MyOnItemClickListener());
        // Pull-to-refresh is turned off, so new pages arrive only through load-more.
        mListView.setCanRefresh(false);
        mListView.setAutoLoadMore(true);
        mListView.setOnLoadListener(new PullListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Blocks a second onMore while a page is still pending; SearchHandler clears the
				// flag.
				if (!mIsLoadingMore)
				{
					mIsLoadingMore = true;
					onMore();
				}
			}
		});
	}
	
	
	/**
	 * Removes focus from the search field and hides the soft keyboard for its window.
	 */
	public void CloseKeyBoard() {
		mEditText.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_surebtn:

				// The network is checked before the text, so with no connection the network toast
				// is shown even when the field is empty.
				if (NetWorkUtil.checkNetWork(SearchActivity.this)) {
					if (!TextUtils.isEmpty(mEditText.getText())) {
						// Paging is reset for the new keyword, and load-more is turned back on
						// because onMore may have turned it off when the previous search ran out
						// of pages.
						mPage = 1;
						mPageCount = Integer.MAX_VALUE;
						mListView.setCanLoadMore(true); // 保证一定加载更多
						mLoadingLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						CloseKeyBoard();
						try {
							// Encoded as UTF-8 form data, so for example a space becomes + before
							// the text goes into the query URL.
							keyWord = URLEncoder
									.encode(mEditText.getText().toString(),
											"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Cleared before the request so the first page of the new search is not
						// appended to the old results.
						mDataList.clear();
						loadNetData();
					} else {
						ToastUtils.showToast(
								SearchActivity.this, notice);
					}

				} else {
					ToastUtils.showToast(
							SearchActivity.this,
							R.string.network_fail);
				}

				break;
			}
		}

	}

	

	private void loadNetData() {
		String url = NetURL.getSearchNews(keyWord, mPage);
		// Assigning the new handler here makes every earlier handler stale, so the check in
		// SearchHandler drops its late reply.
		HttpUtil.get(SearchActivity.this, url, mHandler = new SearchHandler());
	}

	private void updateListView() {
		// Both branches end the list's load-more state; after list_refresh neither one runs.
		if (mRefreshOrMoreTag == Common.list_normal) {
			mListView.onLoadMoreComplete();

		} else if (mRefreshOrMoreTag == Common.list_requestformore) {
			mListView.onLoadMoreComplete();
		}
		mAdapter.notifyDataSetChanged();
		// Jumps to the top only when the first page of a search has just been shown.
		if (mPage == 1) {
			mListView.setSelection(0);
		}
	}

	/**
	 * Requests page 1 again and tags the reply as a refresh, so updateListView does not end the
	 * load-more state.
	 */
	public void onRefresh() {
		mPage = 1;
		mRefreshOrMoreTag = Common.list_refresh;
		loadNetData();
	}

	/**
	 * Requests the next page only while mPage is below mPageCount. With mPage 2 and mPageCount 3
	 * it asks for page 3; on the next call 3 is not below 3, so it turns load-more off instead.
	 */
	public void onMore() {
		Log.e("tag", "onMore");
		if (mPage < mPageCount) {
			mRefreshOrMoreTag = Common.list_requestformore;
			mPage++;
			loadNetData();
		} else {
			
			mListView.setCanLoadMore(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses go to the main activity's static instance when one exists, and to the
		// default handling otherwise.
		return MainActivity.mMainActivity != null ? MainActivity.mMainActivity
				.onKeyDown(keyCode, event) : super
				.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the activity's mDataList directly, so changes to that list show up after
	 * notifyDataSetChanged.
	 */
	public class SearchAdapter extends BaseAdapter {
		private LinkedList<SearchItemInfo> mData = new LinkedList<SearchItemInfo>();
		private Context mContext;

		public SearchAdapter(Context ctx,
				LinkedList<SearchItemInfo> data) {
			this.mContext = ctx;
			this.mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int pos) {
			return mData.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled; the ViewHolder kept in the tag spares the
			// findViewById lookups on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_item, null);
				holder = new ViewHolder();

				holder.titleView = (TextView) convertView
						.findViewById(R.id.searchitem_title);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.searchitem_date);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchItemInfo itemInfo = mData.get(pos);

			holder.titleView.setText(itemInfo.getNewsTitle());
			// DateUtil.getDate formats the raw NewsCreateTime string before it is shown.
			holder.dateView.setText(DateUtil.getDate(itemInfo.getNewsCreateTime()));
			return convertView;
		}

		private class ViewHolder {
			public TextView titleView;
			public TextView dateView;
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Adjusts for header rows: with one header, a tap at position 1 is item 0.
			int index = pos - mListView.getHeaderViewsCount();

			// Taps that fall outside the data, such as on a header or footer row, are ignored.
			if (mDataList.size() > 0 && mDataList.size() > index && index >= 0) {
				Intent intent = new Intent(SearchActivity.this,
						NewsDetailActivity.class);

				intent.putExtra("NewsId",mDataList.get(index).getNewsId());
				
				startActivity(intent);
			}
		}
	}

	/**
	 * Parses one page of results and appends it to mDataList. Any JSON error is sent to onFailure.
	 * A reply to a request older than the latest, such as a page of an earlier search, is ignored.
	 */
	private class SearchHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) {
			// A reply from a handler that is no longer mHandler belongs to an older request and is
			// ignored.
			if (this != mHandler) {
				return;
			}
			try {

				mIsLoadingMore = false;
				mLoadingLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Turns auto load-more back on in case an earlier failure turned it off.
				mListView.setAutoLoadMore(true);
				
				JSONObject object = new JSONObject(content);
				// A missing Value object or ListNews array throws JSONException, which goes to
				// onFailure below.
				JSONObject valueObject = object.getJSONObject("Value");
				JSONArray dataArray = valueObject.getJSONArray("ListNews");
				if (dataArray != null) {
					// optInt yields 0 when Pages is missing, and then the next onMore turns
					// load-more off.
					mPageCount = valueObject.optInt("Pages");
					for (int i = 0; i < dataArray.length(); i++) {
						SearchItemInfo itemInfo = new SearchItemInfo();
						JSONObject jsonObject = dataArray.getJSONObject(i);
						itemInfo.setNewsId(jsonObject.optString("NewsId"));
						itemInfo.setNewsTitle(jsonObject.optString("NewsTitle"));
						itemInfo.setNewsImage(jsonObject.optString("NewsImage"));
						itemInfo.setNewsType(jsonObject.optString("NewsType"));
						itemInfo.setTopicId(jsonObject.optString("TopicID"));
						
						itemInfo.setNewsInfo(jsonObject.optString("NewsInfo"));
						itemInfo.setNewsCreateTime(jsonObject.optString("NewsCreateTime"));

						// Items are appended in the order the server returns them, after any
						// earlier pages.
						mDataList.add(itemInfo);
					}
					

				}

				updateListView();
			} catch (JSONException e) {
				// A malformed reply takes the failure path, so the loading view is hidden and the
				// page number is stepped back as it is for a network error.
				this.onFailure(e);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The base handling runs before the stale check, so it also runs for replies to older
			// requests.
			super.onFailure(error);
			if (this != mHandler) {
				return;
			}
			
			// A toast is shown only when HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				ToastUtils.showToast(
						SearchActivity.this,
						R.string.nodata);
			}
			
			mLoadingLayout.setVisibility(View.GONE);
			mIsLoadingMore = false;
			mListView.onLoadingMoreFail();
			// Auto load-more stays off until the next successful reply turns it back on.
			mListView.setAutoLoadMore(false);
			// Undoes the page increment from onMore so that the next attempt asks for the same
			// page again. A failed first page stays page 1.
			if (mPage > 1) {
				mPage --;
			}
		}

	}


}
