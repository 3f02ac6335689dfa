/*
 * Hosts the news screen: a ViewPager of NewsFragment pages, one per shown channel, driven by a tab
 * indicator. On create the channel list comes from CategoryInfoDao, or from the network when
 * nothing is stored, and initCateTitle turns it into the tab list (headline first, then channels
 * whose Display is "1"). The plus button opens CategoryActivity; an OK result rereads the stored
 * channels and rebuilds the tabs. The static mNewsListDao is shared with NewsFragment, which reads
 * its cached news through it. Pressing back twice within 2 seconds ends the process.
 */
package com.aldazo.modules.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.aldazo.dao.CategoryInfoDao;
import com.aldazo.dao.NewsInfoDao;
import com.aldazo.main.BaseActivity;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.CategoryItemInfo;
import com.aldazo.modules.settings.update.VersionUpdate;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.ToastUtils;
import com.aldazo.view.TabPageIndicator;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsMainActivity extends BaseActivity {
	private ViewPager mViewPager;
	/**
	 * 打开全部频道页面的请求码
	 */
	private int REQUEST_CODE = 100;

	private String mHeadline = "头条";//头条是写死的
	private String mHeadlineId = "10101010";
	private LinkedList<CategoryItemInfo> mCategoryList = new LinkedList<CategoryItemInfo>();//包含未选中，所有的
	private LinkedList<CategoryItemInfo> mCheckedCategoryList = new LinkedList<CategoryItemInfo>();//包含已选中，头条是写死的
	private TabPageIndicatorAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private CategoryInfoDao mCategoryInfoDao = new CategoryInfoDao(this);
	/**
	 * Static so NewsFragment can reach it as NewsMainActivity.mNewsListDao; assigned in onCreate.
	 */
	public static NewsInfoDao mNewsListDao;	
	private long mFirstTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_main);
		findViewById(R.id.news_addbtn).setOnClickListener(new MyOnClickListener());
		showPagerView();
		CategoryInfoDao categoryInfoDao = new CategoryInfoDao(this);
		mCategoryList = categoryInfoDao.getAll();
		// A null or empty store falls back to fetching the channel list from the network, which
		// then calls initCateTitle itself.
		if(mCategoryList != null && mCategoryList.size() > 0){
			initCateTitle(mCategoryList);
		}else{
			loadNetData();
		}
		mNewsListDao = new NewsInfoDao(this);
		VersionUpdate.checkUpdate(this);
	}
	
	/**
	 * 初始化频道
	 * @param lists 频道列表，只显示Display为1的频道
	 */
	public void initCateTitle(LinkedList<CategoryItemInfo> lists) {
		CategoryItemInfo headlineInfo = new CategoryItemInfo();
		headlineInfo.setName(mHeadline);
		headlineInfo.setId(mHeadlineId);
		// Cleared first so that a rebuild after CategoryActivity does not duplicate tabs; the
		// headline entry is always tab 0.
		mCheckedCategoryList.clear();
		mCheckedCategoryList.add(headlineInfo);
		if(lists.size() > 0){
			for (CategoryItemInfo info : lists) {
				// Only channels whose Display is "1" become tabs, in the order of the given list.
				if(info.getDisplay().equals("1")){
					mCheckedCategoryList.add(info);
				}
			}
		}
		// The adapter and the activity now share the same list instance, so later changes to
		// mCheckedCategoryList are seen by the adapter.
		mAdapter.setData(mCheckedCategoryList);
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
	}
	
	public void showPagerView(){
		mAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager(), mCheckedCategoryList);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				try {
					// 第一页允许全屏滑出侧边菜单，其他页禁止
					if(position==0) {
						MainActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					}else{
						MainActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}});
	}
	
	/**
	 * 点击加号调用
	 */
	class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewsMainActivity.this, CategoryActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
			// The channels are reread from the store rather than taken from the result intent, and
			// the pager goes back to the headline page before the tabs are rebuilt.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CategoryInfoDao categoryInfoDao = new CategoryInfoDao(NewsMainActivity.this);
					LinkedList<CategoryItemInfo> lists = categoryInfoDao.getAll();
					mViewPager.setCurrentItem(0);
					initCateTitle(lists);
				}
			}, 50);
		}
	}
	
	private class TabPageIndicatorAdapter extends FragmentPagerAdapter{
		private LinkedList<CategoryItemInfo> mCheckedCategoryList;
		public TabPageIndicatorAdapter(FragmentManager fm, LinkedList<CategoryItemInfo> cateItemIsCheckedList) {
			super(fm);
			this.mCheckedCategoryList = cateItemIsCheckedList;
		}
		public void setData(LinkedList<CategoryItemInfo> cateItemIsCheckedList){
			this.mCheckedCategoryList = cateItemIsCheckedList;
		}

		@Override
		public Fragment getItem(int index) {
			// Returns a fragment without a channel; instantiateItem gives it its category through
			// setId.
			return new NewsFragment();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the list; with getCount equal to the size,
			// position 3 of 5 channels stays 3.
			return mCheckedCategoryList.get(position % mCheckedCategoryList.size()).getName();
		}
		
		@Override
		public int getCount() {
			return mCheckedCategoryList.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The super call can hand back a fragment already attached for this position, so setId
			// is called each time to point it at the channel now at that position; setId inits at
			// once when the view exists, otherwise onCreateView does.
			NewsFragment fragment = (NewsFragment) super.instantiateItem(container, position);
			String categoryId = mCheckedCategoryList.get(position).getId();
			fragment.setId(categoryId);
			return fragment;
		}
		
		/**
		 * 在调用完notifyDataSetChanged方法时调用该方法。  
		 */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged,
			// so each visible page passes through instantiateItem and setId again.
			return POSITION_NONE;
		}
	}
	
	/**
	 * 从网络获取频道列表
	 */
	private void loadNetData() {
		HttpUtil.get(this, NetURL.getCategoryList(), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject jObject = new JSONObject(content);
				JSONArray jArray = jObject.getJSONArray("Value");
				mCategoryList.clear();
				for (int i = 0; i < jArray.length(); i++) {
					CategoryItemInfo info = new CategoryItemInfo();
					JSONObject jObject0 = jArray.getJSONObject(i);
					info.setId(jObject0.optString("Id"));
					info.setName(jObject0.optString("Name"));
					info.setDisplay(jObject0.optString("Display"));
					// New entries start unchecked; tab selection depends only on Display.
					info.setIsChecked("0");
					mCategoryList.add(info);
				}
				// An empty response leaves the stored channels untouched, and the tabs are still
				// built with just the headline.
				if (mCategoryList.size() != 0) {//删除所有并保存
					mCategoryInfoDao.deleteAll();
					mCategoryInfoDao.saveAll(mCategoryList);
				}
				initCateTitle(mCategoryList);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (!HttpUtil.hasShowErrorToast(error))
					ToastUtils.showToast(NewsMainActivity.this,R.string.nodata);
			}
		});
	}

	/**
	 * 按两次返回键退出应用程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// mFirstTime starts at 0, so the first press always shows the toast; a second press
			// 1.5 seconds later exits, while one after 3 seconds shows the toast again and
			// restarts the window.
			if ((secondTime - mFirstTime) > 2000) {//如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mFirstTime = secondTime;// 更新firstTime
				retValue = true;
			} else {//两次按键小于2秒时，退出应用
				System.exit(0);
				retValue = true;
			}
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	//统计相关
	public void onResume() {
		super.onResume();
		// Baidu statistics need onResume and onPause in pairs to time each visit.
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
