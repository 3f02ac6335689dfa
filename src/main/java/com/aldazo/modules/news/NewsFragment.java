package com.aldazo.modules.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.aldazo.adapter.NewsAdapter;
import com.aldazo.main.R;
import com.aldazo.model.News;
import com.aldazo.modules.subject.SubjectDetailActivity;
import com.aldazo.modules.wbb.WBBDetailActivity;
import com.aldazo.utils.Common;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.Log;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.ParserUtil;
import com.aldazo.view.PullListView;

import java.io.Serializable;
import java.util.LinkedList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * One page of the pager showing the news list of one category, loaded first from the local
 * database and then from the network in pages.
 */
public class NewsFragment extends Fragment implements Serializable {
	private static final long serialVersionUID = 1L;
	private View mLayout;
	private PullListView mListView;
	private Context mContext;
	private NewsAdapter mAdapter;
	private NewsAdLayout mNewsAd;
	private LinkedList<News> mNewsDataList = new LinkedList<News>();
	private int mRefreshOrMoreTag = Common.list_normal;//0刷新 1更多
	private int mPageCount = 100;
	private int mPage = 1;//页数
	private String mCategoryId = null;
	private String mHeadlineId = "10101010";//头条id是写死的
	private int mCategoryTag = 0;//0 头条 1 普通频道
	private View mLoadingLayout;
	private FinalBitmap mFb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init needs the category id; if setId has not been called yet, setId runs init once the
		// layout exists.
		mLayout = inflater.inflate(R.layout.news_fragment, null, false);
		if(mCategoryId != null){
			init(mLayout);
		}
		return mLayout;
	}
	
	/**
	 * Called by the pager adapter on every instantiateItem; whichever of this and onCreateView
	 * happens second runs init.
	 */
	public void setId(String categoryId){
		mCategoryId = categoryId;
		if(mLayout != null){
			init(mLayout);
		}
	}

	private void init(View view) {
		mContext = getActivity();
		mPage = 1;//init 总是显示第一页
		
		// mCategoryTag stays 0 for the headline id or a null id, which selects the headline URL in
		// loadNetData.
		if(mCategoryId != null){
			if(!mCategoryId.equals(mHeadlineId)){//不是头条
				mCategoryTag = 1;
			}
		}
		mLoadingLayout = view.findViewById(R.id.loadingLayout);
		mListView = (PullListView) view.findViewById(R.id.news_listview);
		mListView.setVisibility(View.GONE);
		mFb = FinalBitmap.create(mContext);
		mFb.configDiskCachePath(CommonUtil.getCacheDir(mContext));
		// The ad header is added only while no adapter is set, so a second init on the same view
		// does not add a second header.
		if(mListView.getAdapter() == null){
			mNewsAd = new NewsAdLayout(getActivity(), mCategoryId, mFb);
			mListView.addHeaderView(mNewsAd);
		}
		mAdapter = new NewsAdapter(getActivity(), mFb);
		mListView.setAdapter(mAdapter);
		mListView.setAutoLoadMore(true);
		mListView.setCanLoadMore(true);
		mListView.setDoRefreshOnUIChanged(true);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				NewsFragment.this.onRefresh();
			}
		});
		mListView.setOnLoadListener(new PullListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more can fire several times before a request returns; the flag is cleared
				// only on success or failure of the request.
				if(!isLoadingMore){//防止出现同一时刻多次触发
					isLoadingMore = true;;
					onMore();
				}
			}
		});
		loadData();
	}
	
	 private void loadData() {
		new Thread(){//从数据库取出数据
			@Override
			public void run() {
				// Runs off the UI thread; the list is replaced by the database result and only
				// touched on the UI thread afterwards.
				mNewsDataList = NewsMainActivity.mNewsListDao.getListItemsByCategoryId(mCategoryId);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty cache with a known category goes to the network, keeping the
						// loading view up until the response arrives.
						if(!TextUtils.isEmpty(mCategoryId) && mNewsDataList.size() == 0){//数据库没有缓存时从网络加载
							loadNetData();
						}else{
							mLoadingLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							mAdapter.setData(mNewsDataList);
							mAdapter.notifyDataSetChanged();
						}
					}
				});
				
			};
		}.start();
		
	}
	
	public void onRefresh(){
		Log.e("onRefresh");
		mRefreshOrMoreTag = Common.list_refresh;
		// A refresh always restarts at page 1, which also makes NetDataThread tell the parser to
		// treat it as a refresh.
		mPage = 1;
		mListView.setCanLoadMore(true); // 保证一定加载更多
		loadNetData();
		mNewsAd.loadNetData();
	}

	public void onMore(){
		// mPageCount starts at 100 and is replaced by the server's page count after the first
		// response.
		if(mPage < mPageCount){
			mRefreshOrMoreTag = Common.list_requestformore;
			mPage++;
			loadNetData();
		}else{
			mListView.setCanLoadMore(false);
		}
	}

	private void loadNetData() {
		String url = "";
		if(mCategoryTag == 0){
			url = String.format(NetURL.homeHeadlineList, mPage);
		}else if(mCategoryTag == 1){
			// Channel ids must parse as integers here; a non-numeric id throws
			// NumberFormatException.
			url = String.format(NetURL.channelList, Integer.valueOf(mCategoryId), mPage);
		}
		HttpUtil.get(mContext, url, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				new NetDataThread(content, this).start();
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mLoadingLayout.setVisibility(View.GONE);
				isLoadingMore = false;
				mListView.setVisibility(View.VISIBLE);
				mListView.onRefreshComplete();
				mListView.onLoadingMoreFail();
				mListView.setAutoLoadMore(false);
				// Undoes the increment from onMore so the next load-more retries the same page. A
				// failed refresh keeps page 1; a failed first load goes to 0, as the footer's retry
				// is a load-more that must ask for page 1.
				if(mPage > 1 || mNewsDataList.size() == 0){
					mPage--;//失败时，页面减一
				}
			}});
	}
	
	/**
	 * Parses the response off the UI thread and applies the result on it; a response that does
	 * not parse goes to the handler's onFailure.
	 */
	private class NetDataThread extends Thread{
		private String content;
		private HttpResponseHandler handler;
		public NetDataThread(String content, HttpResponseHandler handler){
			this.content = content;
			this.handler = handler;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject jObject = new JSONObject(content);
				mPageCount = Integer.parseInt(jObject.getJSONObject("Value").getString("Pages"));
				boolean refreshTag = false;
				// Page 1 tells the parser to replace this category's stored rows with the response;
				// later pages are not stored.
				if(mPage == 1){
					refreshTag = true;
				}
				final LinkedList<News> news = ParserUtil.getAndSaveChannelList(mContext, false, refreshTag, mCategoryId, content);
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoadingLayout.setVisibility(View.GONE);
						isLoadingMore = false;;
						mListView.setVisibility(View.VISIBLE);
						mListView.setAutoLoadMore(true);
						// A refresh replaces the list; a load-more or an initial network load
						// appends to it.
						if(mRefreshOrMoreTag == Common.list_refresh){//刷新-清空
							mNewsDataList.clear();
						}
						mNewsDataList.addAll(news);
						updateListView();
					}
				});
			} catch (final Exception e) {
				Log.e(e);
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handler.onFailure(e);
					}
				});
			}
			
		}
	}

	/**
	 * 刷新界面 
	 */
	private void updateListView() {
		// Tag -1 means no refresh or load-more has happened yet, so only the load-more footer is
		// reset.
		if(mRefreshOrMoreTag == Common.list_normal){
			mListView.onLoadMoreComplete();
		}else if(mRefreshOrMoreTag == Common.list_refresh){
			mListView.onRefreshComplete();
		}else if(mRefreshOrMoreTag == Common.list_requestformore){
			mListView.onLoadMoreComplete();
		}
		mAdapter.setData(mNewsDataList);
		mAdapter.notifyDataSetChanged();
	}

	public void saveNewsDataIntoDb() {
		new DAOThread().start();
	}
	
	class DAOThread extends Thread{

		@Override
		public void run() {
			// Locks the shared DAO so the delete and save for this category are not interleaved
			// with another fragment's save.
			synchronized (NewsMainActivity.mNewsListDao) {
				// An empty list never wipes the stored items, so the last cache survives a failed
				// load.
				if(mNewsDataList.size() > 0){
					NewsMainActivity.mNewsListDao.deleteItemByCategoryId(mCategoryId);
					NewsMainActivity.mNewsListDao.saveAll(mNewsDataList);
				}
			}
		 }
	}

	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Header views, including the ad header, count as positions, so they are subtracted
			// before indexing the data list; a tap on a header falls below 0 and opens nothing.
			position = position - mListView.getHeaderViewsCount();//减去头
			if(mNewsDataList.size() > 0 && mNewsDataList.size() > position && position >= 0){
				News news = mNewsDataList.get(position);
				Intent intent = null;//专题活动
				// Type "1" opens the subject page, "2" the WBB page, anything else including an
				// empty type the normal news detail.
				if(!TextUtils.isEmpty(news.getNewsType()) && news.getNewsType().equals("1")){
					intent = new Intent(getActivity(), SubjectDetailActivity.class);
				}else if(!TextUtils.isEmpty(news.getNewsType()) && news.getNewsType().equals("2")){//微博本或美肤帮
					intent = new Intent(getActivity(), WBBDetailActivity.class);
				}else{
					intent = new Intent(getActivity(), NewsDetailActivity.class);
				}
				intent.putExtra("NewsId", news.getNewsId());
				startActivity(intent);
			}
		}
		
	}

	boolean isLoadingMore = false;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the image memory cache and ad views as soon as the view goes away, not only
		// when the fragment is destroyed. The layout is dropped so that setId does not init a
		// view that is gone; onCreateView inits the new one.
		mLayout = null;
		onDestroy();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mFb != null){
			mFb.clearMemoryCache();
		}
		if(mNewsAd != null){
			mNewsAd.removeAllViews();
		}
	}
}
