/*
 * Shows news items in a list; each row has a title, a summary, an optional picture loaded through
 * FinalBitmap, and a subject icon. setData swaps in a new list and re-reads whether pictures may
 * be downloaded, so that setting changes only when data is set. Rows are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.aldazo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.model.News;
import com.aldazo.utils.CommonUtil;

import java.util.LinkedList;

import net.tsz.afinal.FinalBitmap;

public class NewsAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Starts empty, so the list shows no rows until setData is called.
	 */
	private LinkedList<News> data = new LinkedList<News>();
	private FinalBitmap mFb;
	private boolean mDownloadImage = true;
	
	public NewsAdapter(Context context, FinalBitmap fb){
		mContext = context;
		mFb = fb;
	}
	
	/**
	 * Keeps the caller's list as given and does not call notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	public void setData(LinkedList<News> list) {
		data = list;
		mDownloadImage = CommonUtil.isDownloadImage(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.news_item, null);
			holder.headImage = (ImageView)convertView.findViewById(R.id.news_image);
			holder.titleView = (TextView)convertView.findViewById(R.id.news_title);
			holder.contentView = (TextView)convertView.findViewById(R.id.news_content);
			holder.dateView = (TextView)convertView.findViewById(R.id.date);
			// The date view is hidden once, when the row is created, and nothing here shows it
			// again.
			holder.dateView.setVisibility(View.GONE);
			holder.subjectImage = (ImageView)convertView.findViewById(R.id.news_item_category);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		News item = data.get(pos);
		holder.titleView.setText(item.getNewsTitle());
		holder.contentView.setText(item.getNewsInfo());
		
		// No picture is shown when downloads are off or the URL is null or empty; the row is reset
		// to the placeholder and hidden.
		if (!mDownloadImage || TextUtils.isEmpty(item.getNewsImage())) {
			holder.headImage.setImageResource(R.drawable.baselogo);
			holder.headImage.setVisibility(View.GONE);
		} else {
			// Visibility is restored here because a reused row may have been hidden by the branch
			// above.
			holder.headImage.setVisibility(View.VISIBLE);
			mFb.display(holder.headImage, item.getNewsImage(),
					R.drawable.baselogo);
		}
		
		// The subject icon is hidden for type "1" and shown for the others, as rows are reused.
		if (!TextUtils.isEmpty(item.getNewsType())
				&& item.getNewsType().equals("1")) {
			holder.subjectImage.setVisibility(View.GONE);
		} else {
			holder.subjectImage.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
    public final class ViewHolder {  
        TextView titleView;  
        TextView contentView;  
        TextView dateView; 
        ImageView headImage;
        ImageView subjectImage;
    } 

}
