/*
 * Shows the stored channel categories in a DragListView, lets the user toggle each one on or off,
 * and saves the list when the back button is pressed. init loads the list from CategoryInfoDao and
 * asks the server for it only when the store is empty. Item clicks edit entries of mDataList in
 * place. The back handler takes the adapter's current list, compares it with the stored one, and
 * rewrites the store only when an id or check flag differs.
 */
package com.aldazo.modules.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.aldazo.adapter.CategoryAdapter;
import com.aldazo.dao.CategoryInfoDao;
import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.model.CategoryItemInfo;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.ToastUtils;
import com.aldazo.view.DragListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 频道栏目
 */
public class CategoryActivity extends BaseActivity {
	private DragListView mListView;
	private CategoryAdapter mAdapter;
	private LinkedList<CategoryItemInfo> mDataList;
	private CategoryInfoDao mCategoryInfoDao = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setTheme();
		setContentView(R.layout.activity_category);
		init();
	}

	public void init() {
		mListView = (DragListView)findViewById(R.id.drag_list);
		
		// Night mode comes from the "setting_tag" preferences and defaults to off; the night
		// values below are the defaults and are replaced when it is day.
		boolean isNight = getSharedPreferences("setting_tag", MODE_PRIVATE).getBoolean("night_tag", false);
		
		int backColor = 0xFF000000;
		int selectors = R.drawable.item_news_night_selector;
		int lines = R.drawable.nlistline;
		
		if(!isNight){
			backColor = 0x0D000000;
			selectors = R.drawable.item_news_day_selector;
			lines = R.drawable.line;
		}
		mListView.setSelector(selectors);
		mListView.setDragBackground(backColor);
		mListView.setDivider(this.getResources().getDrawable(lines));
		
		mDataList = new LinkedList<CategoryItemInfo>();
		mCategoryInfoDao = new CategoryInfoDao(this);
		// This replaces the empty list made just above; the adapter and the click listener both
		// use the list returned here.
		mDataList = mCategoryInfoDao.getAll();
		mAdapter = new CategoryAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				CategoryItemInfo temInfo = mDataList.get(pos);
				// Toggle: a Display of "1" becomes "false", and any other value becomes "1". Both
				// Display and IsChecked get the same string, so dataHasChange sees the change.
				String display = "1";
				if(temInfo.getDisplay().equals("1")){
					display = "false";
				}
				temInfo.setDisplay(display);
				temInfo.setIsChecked(display);
				// Removing and re-adding at the same index keeps the list order while storing the
				// edited item.
				mDataList.remove(pos);
				mDataList.add(pos, temInfo);
				mAdapter.notifyDataSetChanged();
			}
		});
		
		findViewById(R.id.cate_backbtn).setOnClickListener(new MyOnClickListener());
		if(mDataList.size()==0){
			loadNetData();
		}
	}
	
	/**
	 * Returns true when data1 is null, the sizes differ, or any index has a different id or
	 * IsChecked. For example, equal ids with item 2 checked "1" against "false" gives true. data2
	 * must be non-null unless data1 is null.
	 */
	private boolean dataHasChange(LinkedList<CategoryItemInfo> data1,LinkedList<CategoryItemInfo> data2){
		 boolean flag = false;
		 if(data1==null || data1.size()!=data2.size()){
			 flag = true;
		 }else{
			 for(int i=0;i<data1.size();i++){
					CategoryItemInfo pre_info = data1.get(i);
					CategoryItemInfo now_info = data2.get(i);
					if(!pre_info.getId().equals(now_info.getId()) || !pre_info.getIsChecked().equals(now_info.getIsChecked())){
						flag = true;
					}
					if(flag){
						break;
					}
				}
		 }

		return flag;
	}

	private void loadNetData() {
		String url = NetURL.getCategoryList();
		HttpUtil.get(this, url, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject jo = new JSONObject(content);
				JSONArray ja = jo.getJSONArray("Value");
				// The list is cleared in place rather than replaced, because the adapter holds this
				// same instance.
				mDataList.clear();
				for (int i = 0; i < ja.length(); i++) {
					CategoryItemInfo item = new CategoryItemInfo();
					JSONObject jsonObject = ja.getJSONObject(i);
					item.setId(jsonObject.optString("Id"));
					item.setName(jsonObject.optString("Name"));
					item.setDisplay(jsonObject.optString("Display"));
					// Every item fetched from the server starts unchecked with "0".
					item.setIsChecked("0");		
					mDataList.add(item);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (!HttpUtil.hasShowErrorToast(error))
					ToastUtils.showToast(CategoryActivity.this, R.string.nodata);
			}
		});
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			CategoryInfoDao cind = new CategoryInfoDao(CategoryActivity.this);
			LinkedList<CategoryItemInfo> preList = cind.getAll();
			mDataList = mAdapter.getAllData();
			if(dataHasChange(preList,mDataList)){
				// The stored set is replaced as a whole. The caller then gets RESULT_OK with a "1"
				// extra; when nothing changed no result is set, so the caller sees Android's
				// default cancelled result.
				cind.deleteAll();
				cind.saveAll(mDataList);
				cind.getAll();
				Intent intent = new Intent();
				intent.putExtra("1", "1");
				setResult(RESULT_OK, intent);
			}
			finish();
		}	
	}
}
