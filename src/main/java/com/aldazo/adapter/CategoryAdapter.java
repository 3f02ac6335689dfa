/*
 * Binds a LinkedList of category items to rows that show each item's name and an add icon. The
 * icon switches to its selected form when the item's display flag is "1". The list is the caller's
 * own and is handed back by getAllData, so the row count and the rows follow whatever the list
 * holds.
 */
package com.aldazo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.model.CategoryItemInfo;

import java.util.LinkedList;

public class CategoryAdapter extends ArrayAdapter<CategoryItemInfo>{

	private Context mContext;
	private LinkedList<CategoryItemInfo> data = new LinkedList<CategoryItemInfo>();
	
	public CategoryAdapter(Context context, LinkedList<CategoryItemInfo> items) {
		super(context, 0, items);
		mContext = context;
		data = items;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CategoryItemInfo getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	//Data binding
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View contentView = LayoutInflater.from(mContext)
				.inflate(R.layout.drag_list_item, null);
		TextView itemText = (TextView) contentView.findViewById(R.id.category_item_checkbox);
		ImageView icon = (ImageView) contentView.findViewById(R.id.imageView1);
		CategoryItemInfo iteminfo = data.get(pos);
		itemText.setText(iteminfo.getName());
		//Load Image
		boolean isSeleted = iteminfo.getDisplay().equals("1");
		icon.setImageResource(isSeleted ? R.drawable.cateaddselected
				: R.drawable.cateadd);
		return contentView;
	}
	
	/**
	 * Returns the same list object the constructor received, not a copy.
	 */
	public LinkedList<CategoryItemInfo> getAllData(){
		return data;
	}
}
