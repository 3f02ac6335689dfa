/*
 * Renders a subject's article list in which some items act as section tags. The remaining items
 * use one of three layouts, chosen by comparing their numeric cType with the Common subject type
 * constants. Items found in the tag list get a header layout and are disabled so they cannot be
 * clicked. Type two rows show up to two articles side by side, and tapping one opens
 * NewsDetailActivity with that article's id. Pictures load through FinalBitmap only when
 * downloadImage was true at construction.
 */
package com.aldazo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.main.R;
import com.aldazo.model.SonOfSubjectItemInfo;
import com.aldazo.modules.news.NewsDetailActivity;
import com.aldazo.utils.Common;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SubjectDetailAdapter extends ArrayAdapter<SonOfSubjectItemInfo> {

	private FinalBitmap mFb;
	private boolean mDownloadImage;
	private Context mContext;
	private List<SonOfSubjectItemInfo> mTagList = null;

	public SubjectDetailAdapter(Context context,
			List<SonOfSubjectItemInfo> mDataList,
			List<SonOfSubjectItemInfo> pTagList, boolean downloadImage, FinalBitmap fb) {
		super(context, 0, mDataList);
		mTagList = pTagList;
		mContext = context;
		mDownloadImage = downloadImage;
		mFb = fb;
	}

	/** 重写以屏蔽某些不可选项(Tag) */
	@Override
	public boolean isEnabled(int position) {
		// contains compares with equals, so an item counts as a tag when it equals any entry of
		// the tag list.
		if (mTagList.contains(getItem(position))) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Every handled branch inflates a new view. convertView is returned as passed in only when
		// cType matches none of the three types, and it may then be null.
		View p_convertView = convertView;
		LayoutInflater p_Inflater = LayoutInflater.from(getContext());
		if (mTagList.contains(getItem(pos))) {
			p_convertView = p_Inflater
					.inflate(R.layout.subdrag_item_tag, null);
			TextView headTitle = (TextView) p_convertView
					.findViewById(R.id.drag_list_item_text);
			headTitle.setText(getItem(pos).getcName());
		} else {
			SonOfSubjectItemInfo typeItem = getItem(pos);
			// A cType that is not a whole number makes parseInt throw NumberFormatException.
			int type = Integer.parseInt(typeItem.getcType());
			if (type == Common.subjectTypeOne) {
				p_convertView = p_Inflater.inflate(
						R.layout.module_subject_son_item_type1, null);
				TextView titleView = (TextView) p_convertView
						.findViewById(R.id.type_one_title);
				TextView contentView = (TextView) p_convertView
						.findViewById(R.id.type_one_content);
				titleView.setText(typeItem.getcTitle());
				contentView.setText(typeItem.getcInfo());
				ImageView headImage = (ImageView) p_convertView
						.findViewById(R.id.type_one_headimage);
				// Each row is freshly inflated, so an image hidden here never has to be made
				// visible again.
				if (!mDownloadImage || TextUtils.isEmpty(typeItem.getcImage())) {
					headImage.setImageResource(R.drawable.baselogo);
					headImage.setVisibility(View.GONE);
				} else {
					mFb.display(headImage, typeItem.getcImage(),
							R.drawable.baselogo);
				}
			} else if (type == Common.subjectTypeTwo) {
				p_convertView = p_Inflater.inflate(
						R.layout.module_subject_son_item_type2, null, false);
				ViewHolder holder = new ViewHolder();
				holder.layout[0] = (LinearLayout) p_convertView
						.findViewById(R.id.layout_0);
				holder.titleView[0] = (TextView) p_convertView
						.findViewById(R.id.type_two_title0);
				holder.picView[0] = (ImageView) p_convertView
						.findViewById(R.id.type_two_pic0);

				holder.layout[1] = (LinearLayout) p_convertView
						.findViewById(R.id.layout_1);
				holder.titleView[1] = (TextView) p_convertView
						.findViewById(R.id.type_two_title1);
				holder.picView[1] = (ImageView) p_convertView
						.findViewById(R.id.type_two_pic1);
				p_convertView.setTag(holder);
				ArrayList<SonOfSubjectItemInfo> collectList = typeItem
						.getTypeTwoList();
				// Both columns start invisible, so each keeps its space;
				// only columns that have data are shown.
				for (int i = 0; i < 2; i++) {
					holder.layout[i].setVisibility(View.INVISIBLE);
					// These listeners return false, so they never consume a touch and events
					// continue to normal handling.
					holder.titleView[i].setOnTouchListener(new OtherViewTouchListener());
					holder.picView[i].setOnTouchListener(new OtherViewTouchListener());
				}
				// Entry i fills column i, so the type-two list may hold at most two entries; a
				// third would index past the two-slot arrays. For example, one entry shows column
				// 0 and leaves column 1 invisible.
				for (int i = 0; i < collectList.size(); i++) {
					SonOfSubjectItemInfo acticleType2Item = collectList.get(i);
					String Title = acticleType2Item.getcTitle();
					holder.layout[i].setVisibility(View.VISIBLE);
					// Each column gets its own listener, which holds that column's article.
					holder.layout[i].setOnClickListener(new LayoutClickListener(
							pos, i, acticleType2Item));
					holder.titleView[i].setText(Title);
					if (mDownloadImage && !TextUtils.isEmpty(acticleType2Item.getcImage())) {
						mFb.display(holder.picView[i], acticleType2Item.getcImage(),
								R.drawable.baselogo);
					} else {
						holder.picView[i].setImageResource(R.drawable.baselogo);
					}
				}
			} else if (type == Common.subjectTypeThree) {
				p_convertView = p_Inflater.inflate(
						R.layout.module_subject_son_item_type3, null);
				TextView titleView = (TextView) p_convertView
						.findViewById(R.id.type_three_title);
				titleView.setText(typeItem.getcTitle());
			}
		}
		return p_convertView;
	}

	public final class ViewHolder {
		public LinearLayout[] layout = new LinearLayout[2];
		public ImageView[] picView = new ImageView[2];
		public TextView[] titleView = new TextView[2];
	}

	class OtherViewTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

	}

	class LayoutClickListener implements View.OnClickListener {

		int position = 0;
		int column = 0;
		SonOfSubjectItemInfo itemInfo;

		public LayoutClickListener(int pos, int col, SonOfSubjectItemInfo item) {
			position = pos;
			column = col;
			itemInfo = item;
		}

		@Override
		public void onClick(View v) {
			// The detail screen receives the article's cid under the "NewsId" extra.
			Intent intent = new Intent(mContext, NewsDetailActivity.class);
			intent.putExtra("NewsId", itemInfo.getCid());
			mContext.startActivity(intent);
		}

	}
}
