/*
 * Shows one news article, taking it from a local list table, then the favorites store, and only
 * then from the server. onCreate picks a day or night theme and page background, then sets up the
 * WebView and calls init, which reads the text size preference and loads the article. Each source
 * ends in initTheContentView, which fills the header views, builds an HTML page around the stored
 * body and shows a video thumbnail when a video URL is present. One BtnClicked class handles every
 * button: share, favorite toggle, comments, video playback and back.
 */
package com.aldazo.modules.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.dao.NewsDetailInfoDao;
import com.aldazo.dao.NewsInfoDao;
import com.aldazo.main.R;
import com.aldazo.model.News;
import com.aldazo.modules.wbb.CommentActivity;
import com.aldazo.modules.wbb.CommentListActivity;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.DateUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.Log;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ShareUtil;
import com.aldazo.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") 
@SuppressWarnings("deprecation")
public class NewsDetailActivity extends SwipeBackActivity {

    /**
     * 分享时用
     */
    private static final String SHARE_IMAGE = "share_image";
    /**
     * 标识是否从新闻頭条列表中打开的新闻内容
     */
    public static final String FROM_NEWS_TOP = "from_news_top";
    public static String mIcon_path;
    private TextView mTitleView;// 标题view
    private TextView mComeFromTv;// 来源text
    private TextView mDateView;// 更新时间text
    private News mNews;// 新闻对象
    private ImageButton mFavorBtn;// 收藏按钮
    private SharedPreferences mSharePreferences;
    private boolean mSaveChange = false;// 是否收藏标示
    /**
     * Returned to the caller under the extra key "1" when the back button is used; it becomes "1"
     * as soon as the user tries to remove the favorite, whether or not the delete succeeds.
     */
    private String mBackState = "0";
    private int REQUEST_CODE = 100;
    /** 字体大小 **/
    private String mFontSize = "13";
    /** 行高 **/
    private String mLingHeigh = "30";
    /**
     * Background color written into the generated page's body tag; onCreate sets it to "#202020"
     * in night mode and "#f0f0f0" otherwise.
     */
    private String mWebViewBg = null;
    private ViewGroup frameLayout = null;
    private WebView webView = null;
    private WebChromeClient chromeClient = null;
    /**
     * While non-null, the back key hides this custom view through chromeClient instead of closing
     * the activity.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;
    /**
     * 传递过来的id
     */
    private String mNewsId;

    private NewsDetailInfoDao mNewsDetailInfoDao;

    private TextView mComeFrom;
    // 正在加载layout
    private View mLoadingLayout;

    /**
     * Must run after setContentView, because it looks up the layout and WebView by id. It turns on
     * JavaScript, disables caching and zoom, and appends a fixed marker to the default user agent.
     * On recreation it restores both the saved WebView state and the share bitmap.
     */
    private void initWebView(Bundle savedInstanceState) {
        frameLayout = (ViewGroup) findViewById(R.id.layout);
        webView = (WebView) findViewById(R.id.allnewsdetail_content_webview);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new MyWebviewCient());
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings
                .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 在ua后追加标识
        String USER_AGENT_STRING = webSettings.getUserAgentString()
                + " Rong/2.0";
        webSettings.setUserAgentString(USER_AGENT_STRING);
        // 不要缩放
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        if (savedInstanceState != null) {
            mShareBitmap = savedInstanceState.getParcelable(SHARE_IMAGE);
            webView.restoreState(savedInstanceState);
        }
    }

	@Override
	public void onBackPressed() {
		
		if (myView == null) {
			super.onBackPressed();
			
		} else {
			chromeClient.onHideCustomView();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same "setting_tag" preferences hold the night-mode flag read here and the text
		// "size" read in init.
		mSharePreferences = getSharedPreferences("setting_tag", Context.MODE_PRIVATE);
		boolean dayOrNight = mSharePreferences.getBoolean("night_tag", false);
		// 根据日/夜间模式选择主题
		if (dayOrNight) {
			// The theme is chosen before setContentView so that the inflated layout uses it.
			setTheme(R.style.BrowserThemeNight);
			mWebViewBg = "#202020";
		} else {
			setTheme(R.style.BrowserThemeDefault);
			mWebViewBg = "#f0f0f0";
		}
		setContentView(R.layout.activity_news_detail);
		// The WebView must exist before init, because init ends in loadData, which can render the
		// page at once.
		initWebView(savedInstanceState);
		init();
	}

	private Bitmap mShareBitmap;
	
	/**
	 * Saves the bitmap together with the WebView state. Because initShareBitmap only reads the
	 * cache when mShareBitmap is null, a restored bitmap is kept after rotation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
		outState.putParcelable(SHARE_IMAGE, mShareBitmap);
    }



	/**
	 * Exposes obj to page scripts under objName; pages see it only after the next load.
	 */
	public void addJavaScriptMap(Object obj,String objName){
        webView.addJavascriptInterface(obj, objName);
    }
	/**
	 * Loads the share image from FinalBitmap's disk cache under the app cache dir, then updates
	 * the video thumbnail on the UI thread. Any exception is only logged.
	 */
	private void initShareBitmap(final String url) {
		try {
			FinalBitmap fb = FinalBitmap.create(this);
			fb.configDiskCachePath(CommonUtil.getCacheDir(this));
			if (mShareBitmap == null) {
				mShareBitmap = fb.getBitmapFromCache(url);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					String videoUrl = mNews.getVideo();
					// Without a video, meaning an empty value or the literal text "null", the
					// thumbnail block stays hidden.
					if (TextUtils.isEmpty(videoUrl) || "null".equals(videoUrl)) {
						mNewsVideoLayout.setVisibility(View.GONE);
						return;
					}
					DisplayMetrics dm = getResources().getDisplayMetrics();
					// The thumbnail spans the screen minus 38dp and keeps the bitmap's aspect
					// ratio. For example, 1080px at density 3 gives 1080-114=966px wide, and a
					// 600x400 bitmap then gets 966*400/600=644px high.
					int width = (int) (dm.widthPixels - dm.density * 38);
					int height = (int) ((float) width * mShareBitmap.getHeight() / mShareBitmap.getWidth());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
					params.gravity = Gravity.CENTER_HORIZONTAL;
					params.topMargin = (int) (10 * dm.density);
					mNewsVideoLayout.setLayoutParams(params);
					mNewsVideoLayout.setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) findViewById(R.id.newsVideoImage);
					imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), mShareBitmap));
					findViewById(R.id.newsVideoButton).setOnClickListener(new BtnClicked());
				}
			});
		} catch (Exception e) {
			Log.e(e);
		}
	}

	private View mContainerLayout;
	private View mNewsVideoLayout;

	public void init() {
		mNewsVideoLayout = findViewById(R.id.newsVideoLayout);
		// Starts hidden; initShareBitmap shows it only once a video URL is known.
		mNewsVideoLayout.setVisibility(View.GONE);

		mContainerLayout = findViewById(R.id.container);
		mLoadingLayout = findViewById(R.id.loadingLayout);
		// 显示正在加载
		mLoadingLayout.setVisibility(View.VISIBLE);
		mComeFrom = (TextView) findViewById(R.id.comefrom);
		mComeFrom.setVisibility(View.GONE);
		mNewsDetailInfoDao = new NewsDetailInfoDao(NewsDetailActivity.this);

		// 为返回按钮添加监听事件
		findViewById(R.id.wwb_backbtn).setOnClickListener(new BtnClicked());
		mFavorBtn = (ImageButton) findViewById(R.id.allnewsdetail_savebtn);
		mFavorBtn.setOnClickListener(new BtnClicked());
		// 为评论添加监听事件
		findViewById(R.id.allnewsdetail_saybtn).setOnClickListener(new BtnClicked());
		// 为分享添加监听事件
		findViewById(R.id.allnewsdetail_sharebtn).setOnClickListener(new BtnClicked());
		findViewById(R.id.say).setOnClickListener(new BtnClicked());

		mTitleView = (TextView) findViewById(R.id.allnewsdetail_title);
		mComeFromTv = (TextView) findViewById(R.id.allnewsdetail_comefrom);
		mDateView = (TextView) findViewById(R.id.allnewsdetail_date);
		
		SharedPreferences s_sp = getSharedPreferences("setting_tag", Context.MODE_PRIVATE);
		String sp_fontSize = s_sp.getString("size", "");
		
		// mFontSize starts as "13", so only the stored "size" decides the result. "小" gives 11pt
		// text with 26px lines, "大" gives 16pt with 35px lines, and any other value keeps 13pt
		// with 30px lines.
		if (TextUtils.isEmpty(mFontSize) || sp_fontSize.equals("小")) {  // 小字号
			mLingHeigh = "26";
			mFontSize = "11";
		} else if (TextUtils.isEmpty(mFontSize) || sp_fontSize.equals("大")) { // 大字号
			mLingHeigh = "35";
			mFontSize = "16";
		}
		
		// Runs last, because loadData needs mFavorBtn, mNewsDetailInfoDao and the text views set
		// above.
		loadData();
	}

	private void loadData() {
		mNews = new News();
		
		Intent intent = getIntent();
		mNewsId = intent.getStringExtra("NewsId");
		boolean isFromTop = intent.getBooleanExtra(FROM_NEWS_TOP, false);

		String tablename = null;
		// FROM_NEWS_TOP selects which cached list table holds the article.
		if (isFromTop) {
			tablename = "db_newstopad";
		} else {
			tablename = "db_newslist";
		}
		NewsInfoDao newsListDao = new NewsInfoDao(NewsDetailActivity.this,
				tablename);
		mNews = newsListDao.getNewsById(mNewsId);
		// Cached content exists, so it is rendered directly. The favorites store is checked only
		// to mark the favorite button.
		if (!TextUtils.isEmpty(mNews.getNewsContent())) {
			initTheContentView(mNews);
			if (mNewsDetailInfoDao.getNewsById(mNewsId).getNewsId() != null) {
				mSaveChange = true;
				mFavorBtn.setImageResource(R.drawable.news_btn_favor_press);
			}
		} else {
			// No cached content, so a saved favorite is used if there is one; the server is asked
			// only when neither has the body.
			if (mNewsDetailInfoDao.getNewsById(mNewsId).getNewsId() != null) {
				mNews = mNewsDetailInfoDao.getNewsById(mNewsId);
				mSaveChange = true;
				// 改变收藏图标
				mFavorBtn.setImageResource(R.drawable.news_btn_favor_press);

				initTheContentView(mNews);
			} else {
				String url = NetURL.getNewsDetail(mNewsId);
				if (NetWorkUtil.checkNetWork(this)) {
					HttpUtil.get(this, url, new NewsDetailHandler());
				} else {
					// Without a network only a toast appears and nothing is loaded.
					ToastUtils.showToast(this, R.string.network_fail);
				}
			}
		}	
	}

	/**
	 * 在页面布局中填写内容
	 * 
	 * @param itemInfo
	 *            news对象
	 */
	public void initTheContentView(News itemInfo) {
		// 展示加载的资讯信息
		initShareBitmap(itemInfo.getNewsImage());
		mComeFrom.setVisibility(View.VISIBLE);
		// 新闻标题
		mTitleView.setText(itemInfo.getNewsTitle());
		// 新闻来源
		mComeFromTv.setText(itemInfo.getNewsFrom());
		// 新闻更新的时间
		mDateView.setText(DateUtil.getDate(itemInfo.getNewsCreateTime()));
		// 展示网页内容
		
		StringBuilder sb = new StringBuilder();
		// Page head: images fill the width, paragraphs use the chosen line height in px, and all
		// text uses the chosen size in pt with a fixed font and color. The body background comes
		// from mWebViewBg.
		sb.append("<html><head></head><style>img{width:100%;} p{ word-break:break-all;line-height:").append(mLingHeigh)
				.append("px;}*{font-size:").append(mFontSize)
				.append("pt;font-family:宋体; color:#4f4f4f;}</style>")
				.append("<body bgcolor=\"").append(mWebViewBg).append("\">");
		String head = sb.toString();
		// Adds two full-width spaces after every opening paragraph tag to indent each paragraph.
		String newsContent = itemInfo.getNewsContent().replaceAll("<p>", "<p>　　");
		int startIndex = newsContent.indexOf("<embed src");
		String end = "type=\"application/x-shockwave-flash\"";
		// The search starts at the embed tag, so only the first embed block is found.
		int endIndex = newsContent.indexOf(end, startIndex);
		if (startIndex != -1 && endIndex != -1) { // 如果包含视频
			// Cuts from the embed tag through the flash type attribute plus three more characters,
			// capped at the end of the content. For example, an embed at 100 with the attribute at
			// 150 gives 100 to min(150+36+3, length) = 189. String.replace then removes every
			// identical copy of that text.
			CharSequence subSequence = newsContent.subSequence(startIndex, Math.min(endIndex + end.length() + 3, newsContent.length()));
			newsContent = newsContent.replace(subSequence, ""); // 去掉视频
		}
			sb = new StringBuilder();
			sb.append(head).append(newsContent).append("</body></html>");
			String html = sb.toString();
			webView.setVisibility(View.VISIBLE);
			// The base URL lets relative links and images in the article resolve against that
			// host.
			webView.loadDataWithBaseURL("http://www.news-portal.example",html, "text/html", "utf-8",null);
			webView.setVisibility(View.VISIBLE); // 显示webView网页
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条在内容里面
		// 释放正在加载页面
		mLoadingLayout.setVisibility(View.GONE);
	}

	// 新闻详细界面内容
	private class NewsDetailHandler extends HttpResponseHandler {

		/**
		 * Fills the mNews object already set by loadData from the "Value" object. optString gives
		 * an empty string for missing keys, and getJSONObject throws if "Value" is absent.
		 */
		@Override
		public void onSuccess(String string) throws Exception {
			// 展示加载的资讯信息
			JSONObject jo = new JSONObject(string);
			JSONObject jsonObject = jo.getJSONObject("Value");

			mNews.setNewsId(jsonObject.optString("NewsId"));
			mNews.setNewsTitle(jsonObject.optString("NewsTitle"));
			mNews.setNewsImage(jsonObject.optString("NewsImage"));
			mNews.setNewsType(jsonObject.optString("NewsType"));
			mNews.setTopicID(jsonObject.optString("TopicID"));
			mNews.setNewsInfo(jsonObject.optString("NewsInfo"));
			mNews.setNewsCreateTime(jsonObject.optString("NewsCreateTime"));
			mNews.setNewsFrom(jsonObject.optString("NewsFrom"));
			mNews.setNewsAuthor(jsonObject.optString("NewsAuthor"));
			mNews.setNewsEditor(jsonObject.optString("NewsEditor"));
			mNews.setNewsContent(jsonObject.optString("NewsContent"));
			mNews.setVideo(jsonObject.optString("Video"));
			mNews.setType("isnews");

			initTheContentView(mNews);
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			// Shows the no-data toast only when HttpUtil has not already shown an error toast for
			// this failure.
			if(!HttpUtil.hasShowErrorToast(error)){
				ToastUtils.showToast(NewsDetailActivity.this, R.string.nodata);
			}
			mLoadingLayout.setVisibility(View.GONE);
		}
	}

	class BtnClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 顶部分享按钮
			case R.id.allnewsdetail_sharebtn:
				String title;
				// An empty title falls back to a fixed label; the share text is the summary
				// followed directly by the article's mobile URL.
				if (TextUtils.isEmpty(mNews.getNewsTitle())) {
					title = "行业新闻";
				} else {
					title = mNews.getNewsTitle();
				}
				String url = "http://m.news-portal.example/Info/m/" + mNews.getNewsId();
				StringBuilder sb = new StringBuilder();
				sb.append(mNews.getNewsInfo()).append(url);
				String content = sb.toString();
				ShareUtil.share(NewsDetailActivity.this, title, content, url,
						null,null, mShareBitmap, null);
				break;
			case R.id.newsVideoButton:
				// On a non-mobile connection the video plays at once; on mobile data a
				// confirmation dialog asks first.
				if (!NetWorkUtil.isMobile(NewsDetailActivity.this)) {
					playVideo();
					break;
				}
				new AlertDialog.Builder(NewsDetailActivity.this)
						.setTitle("流量提示")
						.setMessage("您当前在非WIFI网络下播放视频")
						.setPositiveButton("播放",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										playVideo();
									}
								}).setNegativeButton("取消", null).create()
						.show();
				break;
			case R.id.wwb_backbtn:
				Intent intentback = new Intent();
				intentback.putExtra("1", mBackState);
				// RESULT_OK with the flag tells the caller whether the favorite was touched, so it
				// can refresh.
				NewsDetailActivity.this.setResult(RESULT_OK, intentback);
				NewsDetailActivity.this.finish();

				break;
			case R.id.allnewsdetail_savebtn:
				// 收藏,取消收藏
				if (!mSaveChange) {// 如果没有收藏
					if (mNewsDetailInfoDao.save(mNews) > 0) {
						mSaveChange = true;
						// 收藏成功
						ToastUtils.showToast(NewsDetailActivity.this, R.string.save_success);
						// 改变收藏图标
						mFavorBtn.setImageResource(R.drawable.news_btn_favor_press);
					} else {
						// 收藏失败
						ToastUtils.showToast(NewsDetailActivity.this, R.string.save_fail);
					}
				} else {// 如果已经收藏
					mBackState = "1";
					if (mNewsDetailInfoDao.deleteNewsById(mNewsId) > 0) {
						mSaveChange = false;
						// 改变收藏图标
						mFavorBtn.setImageResource(R.drawable.news_btn_favor_default);
						// 取消收藏成功
						ToastUtils.showToast(NewsDetailActivity.this, R.string.cancel_success);
					} else {
						// 取消收藏失败
						ToastUtils.showToast(NewsDetailActivity.this, R.string.cancel_fail);
					}
				}
				break;
			case R.id.say:
				Intent intent = new Intent(NewsDetailActivity.this,	CommentActivity.class);
				intent.putExtra("NewsId", mNewsId);
				intent.putExtra("NewsTitle", mNews.getNewsTitle());
				startActivity(intent);
				break;
			// 评论按钮
			case R.id.allnewsdetail_saybtn:
				// CommentListActivity is started for a result with request code 100, and only when
				// a news id was passed in.
				if (!TextUtils.isEmpty(mNewsId)) {
					Intent intent1 = new Intent(NewsDetailActivity.this,
							CommentListActivity.class);
					intent1.putExtra("NewsId", mNewsId);
					intent1.putExtra("NewsTitle", mNews.getNewsTitle());
					startActivityForResult(intent1, REQUEST_CODE);
				} else {
					ToastUtils.showToast(NewsDetailActivity.this,	R.string.comment_without_newsid);
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Hands the raw video URL to NewsVideoActivity; the network check is done by the caller.
	 */
	public void playVideo() {
		Intent intent = new Intent(this, NewsVideoActivity.class);
		intent.putExtra("video_url", mNews.getVideo());
		startActivity(intent);
	}

	public class MyWebviewCient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}
	/**
	 * 读取assets里面的文件内容
	 */
	private String getAssetsString(String name) {
		// Reads the whole asset in 1 KB chunks and decodes it with the platform default charset.
		// On an IOException it returns an empty string, and both streams are closed quietly either
		// way.
		InputStream in = null;
		ByteArrayOutputStream out = null;
		try {
			in = getAssets().open(name);
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return "";
	}
	
}
