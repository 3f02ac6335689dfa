/*
 * Shows the saved news items from NewsDetailInfoDao in a list. Each click opens a detail screen
 * chosen by the item's type. onResume reloads the list every time the screen returns, drops null
 * entries and entries without an id, and shows a hint instead when nothing is left. The activity
 * and CollectAdapter share one list instance, so a list position is also the index used on click.
 */
package com.aldazo.modules.collect;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.dao.NewsDetailInfoDao;
import com.aldazo.main.BaseActivity;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.News;
import com.aldazo.model.SettingInfo;
import com.aldazo.modules.news.NewsDetailActivity;
import com.aldazo.modules.wbb.WBBDetailActivity;
import com.aldazo.utils.DateUtil;

import java.util.LinkedList;

public class FavoriteActivity extends BaseActivity {
	private ListView mListView;

	private TextView mNoDataHint;

	private CollectAdapter mAdapter;

	private NewsDetailInfoDao mDao;

	/**
	 * Replaced on each onResume by the DAO result; the adapter is handed this same instance.
	 */
	private LinkedList<News> mCollectDatalist = new LinkedList<News>();

	private int REQUEST_CODE = 101;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so anything it changes is in place before the layout is
		// inflated.
		setTheme();
		setContentView(R.layout.activity_favorite);
		init();
	}

	public void init() {
		mDao = new NewsDetailInfoDao(this);
		
		mNoDataHint = (TextView) findViewById(R.id.no_data_hint);
		mListView = (ListView) findViewById(R.id.collect_list);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mAdapter = new CollectAdapter(this);
		mListView.setAdapter(mAdapter);
		setSelector();
	}
	
	public void setSelector() {
		SharedPreferences settings = getSharedPreferences(
				SettingInfo.SETTING_TAG, Context.MODE_PRIVATE);
		// Defaults to false, so the day selector is used when the setting was never saved.
		boolean night_tag = settings.getBoolean(SettingInfo.NIGHT_TAG, false);
		if (night_tag) {
			mListView.setSelector(R.drawable.item_news_night_selector);
		} else {
			mListView.setSelector(R.drawable.item_news_day_selector);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloading here, not in onCreate, means changes made in a detail screen show up on
		// return.
		mCollectDatalist = mDao.getAll();
		// 去掉空的或没有序号的收藏
		for (int i = 0; i < mCollectDatalist.size(); i++) {
			News item = mCollectDatalist.get(i);
			if (item == null) {
				mCollectDatalist.remove(item);
				i--;
			} else if (TextUtils.isEmpty(item.getNewsId())) {
				mCollectDatalist.remove(item);
				i--;
			}
		}

		if (mCollectDatalist == null || mCollectDatalist.size() == 0) {
			mListView.setVisibility(View.GONE);
			mNoDataHint.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoDataHint.setVisibility(View.GONE);
			// Sets the adapter's data to this same list, keeping click indexes and adapter
			// positions aligned.
			mAdapter.setData(mCollectDatalist);
			mAdapter.notifyDataSetChanged();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (!TextUtils.isEmpty(mCollectDatalist.get(index).getNewsId())) {

				if (!TextUtils.isEmpty(mCollectDatalist.get(index).getType())) {

					// Only the exact string "iswbb" goes to WBBDetailActivity.
					if (mCollectDatalist.get(index).getType().equals("iswbb")) {
						Intent intent = new Intent(FavoriteActivity.this,
								WBBDetailActivity.class);
						intent.putExtra("NewsId", mCollectDatalist
								.get(index).getNewsId());
						startActivityForResult(intent, REQUEST_CODE);
						// Returning stops the code below from also starting NewsDetailActivity.
						return;
					}
				}

				Intent intent = new Intent(FavoriteActivity.this,
						NewsDetailActivity.class);
				intent.putExtra("NewsId", mCollectDatalist.get(index)
						.getNewsId());
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling goes to the static MainActivity instance whenever one is set.
		if (null != MainActivity.mMainActivity) {
			return MainActivity.mMainActivity.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 内部类，适配器
	 */
	public class CollectAdapter extends BaseAdapter {

		private Context mContext;

		private LinkedList<News> mData = new LinkedList<News>();

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			// Skips null, since Android's observable throws IllegalArgumentException when asked to
			// unregister null.
			if (observer != null)
				super.unregisterDataSetObserver(observer);
		}

		/**
		 * 设置新闻列表数据
		 * */
		public void setData(LinkedList<News> data) {
			// Keeps the caller's list reference instead of a copy, so changes to that list appear
			// after notifyDataSetChanged.
			mData = data;
		}

		public CollectAdapter(Context context) {
			mContext = context;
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
		public long getItemId(int pos) {

			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when there is no recycled row. The holder is cached in the row's tag
			// so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.favorite_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.collect_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.collect_content);
				holder.date = (TextView) convertView
						.findViewById(R.id.collect_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			News item = mData.get(pos);

			holder.title.setText(item.getNewsTitle());
			holder.content.setText(item.getNewsInfo());
			holder.date.setText(DateUtil.getDate(item.getNewsCreateTime()));
			return convertView;
		}

		private class ViewHolder {
			public TextView title;
			public TextView content;
			public TextView date;
		}

	}
}
