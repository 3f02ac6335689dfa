/*
 * Shows one news item and up to three of its comments in a ListView whose header holds the item
 * itself. On create, the item is read from the local NewsDetailInfoDao store if it is saved there;
 * otherwise WbbDetailHandler fetches it, fills mNews and calls initTheContentView. CommentHandler
 * appends the first comment page to mCommentList, which WBBCommentAdapter shares, and onRestart
 * clears the list and fetches it again. The favour button toggles the item between saved and
 * deleted in the store, with isSaveChange tracking which state it is in, and the back button
 * returns mBackState to the caller.
 */
package com.aldazo.modules.wbb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.dao.NewsDetailInfoDao;
import com.aldazo.main.R;
import com.aldazo.model.Comment;
import com.aldazo.model.News;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.DateUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.ShareUtil;
import com.aldazo.utils.ToastUtils;

import java.util.LinkedList;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 微博报详细信息
 * 
 */
public class WBBDetailActivity extends SwipeBackActivity {
	private News mNews;
	private TextView mTitleView;
	private TextView mDateView;
	private TextView mContentView;
	private TextView mAuthorView;
	private ImageView mUserHeadImageView;
	private ImageView mContentImageView;
	/**
	 * Filled by the background thread started in initShareBitmap; it stays null until that thread
	 * finishes, or for good if the image is not in the disk cache.
	 */
	private Bitmap mShareBitmap;

	private LinkedList<Comment> mCommentList;
	private WBBCommentAdapter mAdapter;
	private ListView mListView;
	private View mHeaderView;
	private View mLoadingLayout;
	private ImageButton mFavorBtn;
	
	private NewsDetailInfoDao mDao;
	/**
	 * Request code for opening CommentListActivity; the button with id say starts CommentActivity
	 * with code 0 instead.
	 */
	private int REQUEST_CODE = 100;
	private String mNewsId;
	/**
	 * True while the item is stored in the DAO, which decides whether a favour tap saves or
	 * deletes.
	 */
	private boolean isSaveChange = false;
	/**
	 * Sent back as extra "1": "0" by default, "1" once an unfavour has been attempted in this
	 * visit, even if the delete then fails.
	 */
	private String mBackState = "0";
	//保存用户选择的字体大小
	private int mFontSize = 18;
	public static String mIcon_path;
	private SharedPreferences mSharePreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is chosen before setContentView so the layout inflates with the night or day
		// style.
		mSharePreferences = getSharedPreferences("setting_tag", MODE_PRIVATE);
		boolean isnight = mSharePreferences.getBoolean("night_tag", false);
		if (isnight) {
			setTheme(R.style.BrowserThemeNight);
		} else {
			setTheme(R.style.BrowserThemeDefault);
		}
		setContentView(R.layout.wbbdetail);
		init();
	}

	public void init() {
		mLoadingLayout = findViewById(R.id.loadingLayout);
		mDao = new NewsDetailInfoDao(this);
		// With an empty or missing NewsId, nothing is requested below, the loading layout stays
		// visible and mNews stays a blank News.
		mNewsId = getIntent().getStringExtra("NewsId");
		mListView = (ListView) findViewById(R.id.wbbdetail_list);
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mCommentList = new LinkedList<Comment>();
		// The header is added before setAdapter; the comment rows follow it in the list.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.wbbdetail_header, null);
		mListView.addHeaderView(mHeaderView);
		mTitleView = (TextView) mHeaderView.findViewById(R.id.wbbdetail_title);
		mDateView = (TextView) mHeaderView.findViewById(R.id.wbbdetail_date);
		mContentView = (TextView) mHeaderView.findViewById(R.id.wbbdetail_content);
		mAuthorView = (TextView) mHeaderView.findViewById(R.id.wbbdetail_author);
		mUserHeadImageView = (ImageView) mHeaderView.findViewById(R.id.wbbdetail_headiamge);
		mContentImageView = (ImageView) mHeaderView.findViewById(R.id.wbb_image);
		mAdapter = new WBBCommentAdapter(this, mCommentList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new listItemClicked());
		setSelector();

		findViewById(R.id.wwb_backbtn).setOnClickListener(new BtnClicked());
		mFavorBtn = (ImageButton) findViewById(R.id.allnewsdetail_savebtn);
		mFavorBtn.setOnClickListener(new BtnClicked());
		findViewById(R.id.allnewsdetail_saybtn).setOnClickListener(new BtnClicked());
		findViewById(R.id.allnewsdetail_sharebtn).setOnClickListener(new BtnClicked());
		findViewById(R.id.say).setOnClickListener(new BtnClicked());
		
		setContentTextSize();
		
		mNews = new News();
		if (!TextUtils.isEmpty(mNewsId)) {
			// A saved item is recognised by a non-null NewsId on the DAO result; it is then shown
			// straight from the store, the favour icon is pressed and no detail request is sent.
			if (mDao.getNewsById(mNewsId).getNewsId() != null) {
				this.mNews = mDao.getNewsById(mNewsId);
				isSaveChange = true;
				mFavorBtn.setImageResource(R.drawable.news_btn_favor_press);
				initTheContentView(mNews);
			} else {
				String url = NetURL.getMicroReports(mNewsId);
				HttpUtil.get(this, url, new WbbDetailHandler());
			}
			// The comment request is sent whether or not the item came from the store.
			String url = NetURL.getNewsCommentList(mNewsId, 1);
			HttpUtil.get(this, url, new CommentHandler());
		}

	}
	public void setSelector() {
		SharedPreferences sp = getSharedPreferences("setting_tag", MODE_PRIVATE);
		boolean isnight = sp.getBoolean("night_tag", false);
		if (isnight) {
			mListView.setSelector(R.drawable.item_news_night_selector);
		}else {
			mListView.setSelector(R.drawable.item_news_day_selector);
		}
	}
	
	private void setContentTextSize() {
		// "小" gives 15 and "大" gives 21; any other value, including the empty default, keeps 18.
		String fontSizeTag = getSharedPreferences("setting_tag", MODE_PRIVATE).getString("size", "");
		if (fontSizeTag.equals("小")) {
			mFontSize = 15;
		} else if (fontSizeTag.equals("大")) {
			mFontSize = 21;
		}
		// Sizes are in scaled pixels, so the user's system font scale also applies.
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
	}	

	public void initTheContentView(News itemInfo) {
		// Runs at once on its own thread; the views below are filled without waiting for it.
		initShareBitmap(itemInfo.getNewsImage());
		if (CommonUtil.isDownloadImage(this)) {
			if (!TextUtils.isEmpty(mNews.getNewsImage())) {
				mUserHeadImageView.setVisibility(View.VISIBLE);
				FinalBitmap fb = FinalBitmap.create(this);
				fb.configDiskCachePath(CommonUtil.getCacheDir(this));
				fb.display(mUserHeadImageView, mNews.getNewsImage(), R.drawable.baselogo);
			} else {
				mUserHeadImageView.setVisibility(View.GONE);
			}
		} else {
			mUserHeadImageView.setVisibility(View.GONE);
		}

		mLoadingLayout.setVisibility(View.GONE);
		mTitleView.setText(mNews.getNewsTitle());
		mAuthorView.setText(mNews.getNewsAuthor());
		mDateView.setText(DateUtil.getDate(mNews.getNewsCreateTime()));
		//去除新闻内容中自带的换行符
		if (!TextUtils.isEmpty(mNews.getNewsInfo())) {
			// Opening tags are dropped and closing tags become spaces, so "<p>a</p><p>b</p>" shows
			// as "a b ".
			String htmlTemple = mNews.getNewsInfo().replaceAll("<p>", "").replaceAll("</p>", " ");
			mContentView.setText(htmlTemple);
		} else {
			mContentView.setVisibility(View.GONE);
		}
		// The content image is hidden in every case.
		mContentImageView.setVisibility(View.GONE);
	}

	private void initShareBitmap(final String url) {
		new Thread() {
			public void run() {
				FinalBitmap fb=FinalBitmap.create(WBBDetailActivity.this);
				fb.configDiskCachePath(CommonUtil.getCacheDir(WBBDetailActivity.this));
				mShareBitmap=fb.getBitmapFromCache(url);
			};
		}.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The list is cleared first because CommentHandler only appends; without this the earlier
		// comments would appear twice.
		if (mCommentList != null && mCommentList.size() > 0) {
			mCommentList.clear();
			mAdapter.notifyDataSetChanged();
		}
		String url = NetURL.getNewsCommentList(mNewsId, 1);
		HttpUtil.get(this, url, new CommentHandler());
	}

	class BtnClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wwb_backbtn:
				Intent backIntent = new Intent();
				backIntent.putExtra("1", mBackState);
				WBBDetailActivity.this.setResult(RESULT_OK, backIntent);
				finish();
				break;
			case R.id.allnewsdetail_savebtn:
				if (!isSaveChange) {
					// A save result above zero counts as success; only then does the state flip
					// and the icon change.
					if (mDao.save(mNews) > 0) {
						isSaveChange = true;
						ToastUtils.showToast(WBBDetailActivity.this, R.string.save_success);
						mFavorBtn.setImageResource(R.drawable.news_btn_favor_press);
					} else {
						ToastUtils.showToast(WBBDetailActivity.this, R.string.save_fail);
					}
				} else {
					mBackState = "1";
					// mNewsId is the key here, while the save above stores the whole mNews.
					if (mDao.deleteNewsById(mNewsId) > 0) {
						isSaveChange = false;
						mFavorBtn.setImageResource(R.drawable.news_btn_favor_default);
						ToastUtils.showToast(WBBDetailActivity.this, R.string.cancel_success);
					} else {
						ToastUtils.showToast(WBBDetailActivity.this, R.string.cancel_fail);
					}
				}
				break;
			case R.id.allnewsdetail_sharebtn:
				share();
				break;
			case R.id.allnewsdetail_saybtn:
				if (!TextUtils.isEmpty(mNewsId)) {
					Intent commentintent = new Intent(WBBDetailActivity.this, CommentListActivity.class);
					commentintent.putExtra("NewsId", mNewsId);
					commentintent.putExtra("NewsTitle", mNews.getNewsTitle());
					startActivityForResult(commentintent, REQUEST_CODE);
				} else {
					ToastUtils.showToast(WBBDetailActivity.this, R.string.comment_without_newsid);
				}
				break;
			case R.id.say:
				Intent intent = new Intent(WBBDetailActivity.this, CommentActivity.class);
				intent.putExtra("NewsId", mNewsId);
				intent.putExtra("NewsTitle", mNews.getNewsTitle());
				startActivityForResult(intent, 0);
				break;
			default:
				break;
			}
		}

	}

	private void share() {
		// Before the detail has loaded (or after it failed) there is nothing to share.
		if (mNews.getNewsInfo() == null) {
			return;
		}
		// An empty title falls back to a fixed label.
		String title = TextUtils.isEmpty(mNews.getNewsTitle()) ? "行业新闻" : mNews.getNewsTitle();
		// The share link is a fixed prefix plus the item's NewsId and is appended to the end of
		// the shared text as well.
		String targetUrl = "http://m.news.example/Info/m/" + mNews.getNewsId();
		// Unlike the on-screen text, both tags are removed with no space, using literal replace
		// rather than a pattern.
		String content = mNews.getNewsInfo().replace("<p>", "").replace("</p>", "");
		content += targetUrl;
		ShareUtil.share(this, title, content, targetUrl, null, null, mShareBitmap, null);
	}

	public class WBBCommentAdapter extends BaseAdapter {
		private Context mContext;
		/**
		 * Replaced by the constructor argument, so the adapter reads the activity's mCommentList
		 * directly and sees every change made to it.
		 */
		private LinkedList<Comment> data = new LinkedList<Comment>();

		public WBBCommentAdapter(Context context, LinkedList<Comment> data) {
			mContext = context;
			this.data = data;
		}

		public final class ViewHolder {
			public TextView user;
			public TextView content;
			public TextView date;
		}

		@Override
		public Object getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			ViewHolder holder;
			Comment item = data.get(pos);
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.wbbcomment_item, null);
				holder = new ViewHolder();
				holder.user = (TextView) view.findViewById(R.id.wbbcomment_user);
				holder.content = (TextView) view.findViewById(R.id.wbbcomment_content);
				holder.date = (TextView) view.findViewById(R.id.wwbcomment_date);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.user.setText(item.getMemberLogin());
			holder.content.setText(item.getCommentContent());
			holder.date.setText(DateUtil.getDate(item.getCommentTime()));
			return view;

		}
	}

	private class CommentHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			JSONObject valueObject = jsonObject.getJSONObject("Value");
			JSONArray dataArray = valueObject.getJSONArray("listNewsComment");
			// The loop stops after index 2, so at most three comments are added; a page of ten
			// adds three, and a page of two adds both.
			for (int i = 0; i < dataArray.length(); i++) {
				Comment itemInfo = new Comment();
				JSONObject dataObject = dataArray.getJSONObject(i);
				// getString throws on a missing key, which ends the loop with the comments read so
				// far kept in the list.
				itemInfo.setCid(dataObject.getString("Cid"));
				itemInfo.setMemberLogin(dataObject.getString("MemberLogin"));
				itemInfo.setCommentContent(dataObject.getString("CommentContent"));
				itemInfo.setCommentTime(dataObject.getString("CommentTime"));
				mCommentList.add(itemInfo);
				if (i == 2) {
					break;
				}
			}
			// With no comments the adapter is not notified.
			if (mCommentList.size() != 0) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			Intent intent = new Intent(WBBDetailActivity.this, CommentListActivity.class);
			intent.putExtra("NewsId", mNewsId);
			intent.putExtra("NewsTitle", mNews.getNewsTitle());
			startActivity(intent);
		}
	}

	private class WbbDetailHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject contentObject = new JSONObject(content);
			JSONObject valueObject = contentObject.getJSONObject("Value");
			mNews.setNewsId(valueObject.getString("NewsId"));
			mNews.setNewsTitle(valueObject.getString("NewsTitle"));
			mNews.setNewsImage(valueObject.getString("NewsImage"));
			mNews.setNewsType(valueObject.getString("NewsType"));
			mNews.setTopicID(valueObject.getString("TopicID"));
			mNews.setNewsInfo(valueObject.getString("NewsInfo"));
			mNews.setNewsCreateTime(valueObject.getString("NewsCreateTime"));
			mNews.setNewsAuthor(valueObject.getString("NewsAuthor"));
			mNews.setNewsEditor(valueObject.getString("NewsEditor"));
			// Marks the item with type "iswbb", which is saved with it when it is favoured.
			mNews.setType("iswbb");
			initTheContentView(mNews);
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			if (!HttpUtil.hasShowErrorToast(error)) {
				
				ToastUtils.showToast(WBBDetailActivity.this, R.string.nodata);
			}
			// Only the loading layout is hidden; the header fields stay unset.
			mLoadingLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Set after MyOnItemClickListener in init, so this is the listener taps reach; any row, header
	 * included, opens the full comment list.
	 */
	class listItemClicked implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (!TextUtils.isEmpty(mNewsId)) {
				Intent intent = new Intent(WBBDetailActivity.this, CommentListActivity.class);
				intent.putExtra("NewsId", mNewsId);
				intent.putExtra("NewsTitle", mNews.getNewsTitle());
				startActivityForResult(intent, REQUEST_CODE);
			} else {
				ToastUtils.showToast(WBBDetailActivity.this, R.string.comment_without_newsid);
			}
		}
	}
}
