/*
 * Supplies the rows of a side menu: a fixed set of five icons, paired by position with the titles
 * from the content_titles string array. One row can be marked selected. getView paints that row's
 * background black in night style or a faint translucent black otherwise, and paints every other
 * row transparent.
 */
package com.aldazo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.main.R;

public class LeftViewAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * The row count comes from this array, so content_titles needs at least five entries or
	 * getView fails when indexing mContentTitle.
	 */
	private int[] mImageResId = {R.drawable.left_news, R.drawable.left_subject, 
			R.drawable.left_weibo,R.drawable.left_favorite, R.drawable.left_search};
	private String[] mContentTitle;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int mSelectedPosition = -1;	
	private boolean mNightStyle;
	
	public LeftViewAdapter(Context ctx, boolean nightSytle){
		mContext = ctx;
		mNightStyle = nightSytle;
		mContentTitle = ctx.getResources().getStringArray(R.array.content_titles);
	}
	
	/**
	 * Only stores the position; the list shows the change on its next getView pass, for example
	 * after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int pos)	{	mSelectedPosition = pos; }
	
	public int getSelectedPosition()	{	return mSelectedPosition; }
	
	@Override
	public int getCount() {
		return mImageResId.length;
	}

	@Override
	public Object getItem(int pos) { return mImageResId[pos];}

	@Override
	public long getItemId(int position) { return 0; }
	
	@Override
	public View getView(int pos, View layout, ViewGroup parent) {
		// Recycled rows are reused, and their background, icon and title are all set again below,
		// so nothing from a previous position stays.
		if (layout == null) {
			layout = LayoutInflater.from(mContext).inflate(
					R.layout.left_v_item, null);
		}

		int bgcolor = 0;
		View selectedItemView = layout.findViewById(R.id.layout_left);

		Resources resources = mContext.getResources();
		if (mSelectedPosition == pos) {
			if (mNightStyle){
				bgcolor = resources.getColor(R.color.black);
			} else {
				// ARGB literal: black with alpha 0x0d out of 0xff, roughly 5 percent opacity.
				bgcolor = 0x0d000000;
			}
		} else {
			bgcolor = resources.getColor(R.color.transparent);
		}
		
		selectedItemView.setBackgroundColor(bgcolor);
		ImageView image = (ImageView) layout.findViewById(R.id.left_image);
		image.setImageResource(mImageResId[pos]);
		TextView tv = (TextView) layout.findViewById(R.id.left_title);
		tv.setText(mContentTitle[pos]);
		return layout;
	}
	
}
