/*
 * Adapts a LinkedList of WBBItemInfo posts to recycled rows that show an avatar, a title, text, an
 * author and a date. Avatars load through FinalBitmap when an image URL is present and otherwise
 * fall back to a bundled drawable. Paragraph tags are replaced with spaces before the text is
 * shown. The list is the caller's own, so changes to it appear once the view is refreshed.
 */
package com.aldazo.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.model.WBBItemInfo;
import com.aldazo.utils.DateUtil;

import java.util.LinkedList;

import net.tsz.afinal.FinalBitmap;

public class WBBItemAdapter extends BaseAdapter{
		
	private LinkedList<WBBItemInfo> mData = new LinkedList<WBBItemInfo>();
	private Context mContext;
	private FinalBitmap mFb;
	
	public WBBItemAdapter(Context ctx, LinkedList<WBBItemInfo> dataList, FinalBitmap fb){
		mContext = ctx;
		// The given list is stored by reference, replacing the empty default.
		mData = dataList;
		mFb = fb;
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
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wbb_item, null);
			
			holder.headImage = (ImageView)convertView.findViewById(R.id.wwbheadimage);
			holder.titleView = (TextView)convertView.findViewById(R.id.wbbtitle);
			holder.contentView = (TextView)convertView.findViewById(R.id.wbb_content);
			holder.authorView = (TextView)convertView.findViewById(R.id.wbb_author);
			holder.dateView = (TextView)convertView.findViewById(R.id.wbb_date);
			holder.contentImage = (ImageView)convertView.findViewById(R.id.wbb_contentimage);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		WBBItemInfo wbbInfo = mData.get(pos);
		// The fallback is set whenever the URL is missing, so a reused row never keeps the
		// previous avatar.
		if (!TextUtils.isEmpty(wbbInfo.getNewsImage())) {
			mFb.display(holder.headImage, wbbInfo.getNewsImage());
		}else{
			holder.headImage.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.wbbheadimage));
		}
		
		// The content image is hidden on every bind, and nothing here shows it.
		holder.contentImage.setVisibility(View.GONE);
		
		// Appending "" shows a null title as the text "null"; getNewsInfo below is not checked
		// for null.
		holder.titleView.setText(wbbInfo.getNewsTitle() + "");
		// replaceAll takes a regex, but these tags contain no special characters and match
		// literally; for example "<p>Hi</p>" becomes " Hi ".
		String htmlTemple = wbbInfo.getNewsInfo().replaceAll("<p>", " ")
				.replaceAll("</p>", " ");
		holder.contentView.setText(htmlTemple + "");
		
		holder.authorView.setText(wbbInfo.getNewsAuthor() + "");
		holder.dateView.setText(DateUtil.getDate(wbbInfo.getNewsCreateTime()));
		
		return convertView;
	}

	private class ViewHolder {
		public TextView titleView;
		public TextView contentView;
		public TextView authorView;
		public ImageView headImage;
		public ImageView contentImage;
		public TextView dateView;
	}
	
	@Override  
    public void unregisterDataSetObserver(DataSetObserver observer) { 
        // A null observer is skipped, because the base DataSetObservable rejects null with
        // IllegalArgumentException.
        if (observer != null) {   
            super.unregisterDataSetObserver(observer);   
        }   
    } 
}
