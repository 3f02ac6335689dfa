/*
 * Drives article screens opened from the headline list against the local news server. The public
 * helpers start the app and wait for the list, find and open a row by news id, and set the
 * simulated connectivity; the favourites test reuses them. A network set with network stays in
 * force for the rest of a test. Posts are read back from the log under the ShareSDK tag. Article
 * bodies are read from the last HTML the WebView was loaded with.
 */
package com.aldazo.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import cn.sharesdk.framework.FakeActivityHost;
import cn.sharesdk.onekeyshare.ShareActivity;

import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.modules.ModuleTest;
import com.aldazo.modules.settings.SettingActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Jobs 6, 8 and 10: an article opened from the headline list, its share and its video. */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest extends ModuleTest {

	/** The headline list of a freshly started app, once its first page shows. */
	public static ListView headlineList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity news = main.getLocalActivityManager().getCurrentActivity();
		final ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
		// The pager adds its page views only after layout; child 0 is the headline page.
		waitFor(() -> pager.getChildAt(0) != null);
		final ListView list = (ListView) pager.getChildAt(0).findViewById(R.id.news_listview);
		// getCount includes header and footer views, so more than ten means the first page of rows
		// has arrived.
		waitFor(() -> list.getCount() > 10);
		return list;
	}

	/** Taps the row of the headline list that holds newsId and opens the article it starts. */
	public static NewsDetailActivity openArticle(ListView list, String newsId) {
		// Starts after the header views, so the cast to News is applied only to adapter rows.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (newsId.equals(((com.aldazo.model.News) list.getAdapter().getItem(i)).getNewsId())) {
				tap(list, i);
				// The list's context is its hosting activity, and that activity's shadow recorded
				// the intent the tap started.
				Intent intent = started((Activity) list.getContext());
				assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
				return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
			}
		}
		throw new AssertionError("no row " + newsId);
	}

	/** Sets the active network: wifi, mobile data, or none (null). */
	public static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null clears the active network, which the app reads as offline. Any other type installs
		// a connected NetworkInfo of that type.
		shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Shows the image of the list's row (after the headers) and waits until it is in the image cache. */
	private static void cacheRowImage(ListView list, int row) {
		final ImageView image = (ImageView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
				.findViewById(R.id.news_image);
		// Waits until the row's drawable is a bitmap 320 pixels wide. Before that, a missing or
		// non-bitmap drawable throws, and waitFor counts that as not ready.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
	}

	/** Share button, platform choice, edit page; returns the edit page's host. */
	private static Activity shareToWeibo(NewsDetailActivity detail) {
		detail.findViewById(R.id.allnewsdetail_sharebtn).performClick();
		// The share button opens a list dialog of platforms; item 0 is checked by name and then
		// clicked.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新浪微博", choice.getListView().getAdapter().getItem(0));
		shadowOf(choice).clickOnItem(0);
		// The platform choice starts FakeActivityHost, which hosts the edit page; it is built from
		// that intent so the page's views can be read.
		Intent intent = started(detail);
		assertEquals(FakeActivityHost.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FakeActivityHost.class, intent).setup().get();
	}

	private static String html(Activity detail) {
		return shadowOf((WebView) detail.findViewById(R.id.allnewsdetail_content_webview)).getLastLoadDataWithBaseURL().data;
	}

	/** What the stand-in Weibo platform was last asked to post. */
	private static String lastPost() {
		// The last entry under the tag is the latest post.
		return ShadowLog.getLogsForTag("ShareSDK").get(ShadowLog.getLogsForTag("ShareSDK").size() - 1).msg;
	}

	@Test
	public void articleShowsTitleSourceDateAndBodyAtChosenSizeAndColours() {
		// Size and night flag are stored under setting_tag before the article opens, so its HTML
		// is built with them. The font size, line height and dark background checked below follow
		// from these values.
		RuntimeEnvironment.getApplication().getSharedPreferences("setting_tag", 0).edit()
				.putString("size", "大").putBoolean("night_tag", true).commit();
		final NewsDetailActivity detail = openArticle(headlineList(), "101");
		waitFor(() -> text(detail, R.id.allnewsdetail_title).equals("2024美业博览会在广州开幕"));
		assertEquals("美业新闻网", text(detail, R.id.allnewsdetail_comefrom));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.comefrom).getVisibility());
		assertEquals("2024.06.10", text(detail, R.id.allnewsdetail_date));
		assertEquals(View.GONE, detail.findViewById(R.id.loadingLayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.newsVideoLayout).getVisibility());
		String html = html(detail);
		assertTrue(html, html.contains("font-size:16pt") && html.contains("line-height:35px"));
		assertTrue(html, html.contains("bgcolor=\"#202020\""));
		assertTrue(html, html.contains("<p>　　本届美业博览会在广州琶洲开幕"));
	}

	@Test
	public void shareEditsTextAndPostsWithCallback() {
		final NewsDetailActivity detail = openArticle(headlineList(), "101");
		waitFor(() -> text(detail, R.id.allnewsdetail_title).length() > 0);
		Activity edit = shareToWeibo(detail);
		EditText text = (EditText) edit.findViewById(R.id.edtext_mycoment);
		String shared = "三天展期吸引上千家品牌参展，新技术新产品集中亮相。http://m.news-portal.example/Info/m/101";
		assertEquals(shared, text.getText().toString());
		// The counter shows characters left out of 140, derived here from the prefilled text's
		// length.
		assertEquals(String.valueOf(140 - shared.length()), text(edit, R.id.tvCount));
		// over 140 with the cursor at the start: what is typed there is dropped, the rest stays
		String over = new String(new char[141]).replace('\0', '长');
		text.setText(over);
		text.getText().insert(0, "新");
		assertEquals(over, text.getText().toString());
		text.setText("值得一看");
		// Four characters typed leave 140 − 4 = 136.
		assertEquals("136", text(edit, R.id.tvCount));
		edit.findViewById(R.id.button_Right).performClick();
		// Posting finishes the edit page, and the share callback reports success as a toast.
		assertTrue(edit.isFinishing());
		waitForToast("分享成功");
		assertTrue(lastPost(), lastPost().contains("title=2024美业博览会在广州开幕, text=值得一看, url=http://m.news-portal.example/Info/m/101"));

		// the edit page asked for as a dialog
		ShareActivity page = new ShareActivity();
		// Dialog mode gives the host a floating window, which is checked once the started host is
		// built.
		page.setDialogMode();
		page.setShareData(new HashMap<String, Object>());
		page.show(detail, null);
		assertTrue(Robolectric.buildActivity(FakeActivityHost.class, started(detail)).setup().get().getWindow().isFloating());
	}

	@Test
	public void withoutNetworkOnlyStoredArticlesShowAndShareUsesFixedTitle() {
		// page 2 of a list is not cached: its rows have nothing stored
		final ListView list = headlineList();
		// The last row is the load-more footer, and tapping it fetches page 2.
		tap(list, list.getCount() - 1);
		waitFor(() -> list.getCount() == 16);
		network(null);
		NewsDetailActivity detail = openArticle(list, "203");
		// Offline, with nothing stored for 203, the article shows the network failure toast and
		// leaves the title empty.
		waitForToast(detail.getString(R.string.network_fail));
		assertEquals("", text(detail, R.id.allnewsdetail_title));
		shareToWeibo(detail).findViewById(R.id.button_Right).performClick();
		waitForToast("分享成功");
		// With no title loaded, the shared post carries a fixed title instead.
		assertTrue(lastPost(), lastPost().contains("title=行业新闻,"));

		// the offline download stores the lists with their bodies: read from the list cache
		network(ConnectivityManager.TYPE_MOBILE);
		// The settings offline download runs on mobile data. The test waits for one channel's
		// completion toast before it goes offline again.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.set_outlinebtn).performClick();
		waitFor(() -> ShadowToast.showedToast("美发造型频道下载完成"));
		network(null);
		NewsDetailActivity cached = openArticle(list, "102");
		assertEquals("美容院数字化转型加速", text(cached, R.id.allnewsdetail_title));
		assertTrue(html(cached).contains("<p>　　越来越多的美容院开始使用数字化管理系统"));
		// with its video, once the row's image is in the image cache
		cacheRowImage(list, 5);
		NewsDetailActivity video = openArticle(list, "105");
		// Polled, because the video layout appears only after the article has loaded.
		waitFor(() -> video.findViewById(R.id.newsVideoLayout).getVisibility() == View.VISIBLE);
	}

	@Test
	public void videoButtonPlaysOnWifiAndAsksFirstOnMobileData() {
		ListView list = headlineList();
		// the list shows the row's image first, which puts it in the image cache
		cacheRowImage(list, 5);
		final NewsDetailActivity detail = openArticle(list, "105");
		waitFor(() -> detail.findViewById(R.id.newsVideoLayout).getVisibility() == View.VISIBLE);

		// No network has been set here and the default active network is not wifi, so the button
		// asks before it plays.
		detail.findViewById(R.id.newsVideoButton).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前在非WIFI网络下播放视频", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the confirmed click start the video screen before the intent
		// is read.
		ShadowLooper.idleMainLooper();
		Intent play = started(detail);
		assertEquals(NewsVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://video.newsapp.example/videos/v105.mp4", play.getStringExtra("video_url"));

		// On wifi the tap starts playback with no dialog.
		network(ConnectivityManager.TYPE_WIFI);
		detail.findViewById(R.id.newsVideoButton).performClick();
		play = started(detail);
		assertEquals("http://video.newsapp.example/videos/v105.mp4", play.getStringExtra("video_url"));
		Activity video = Robolectric.buildActivity(NewsVideoActivity.class, play).setup().get();
		// The video screen's content view is a layout that holds the VideoView as its first child.
		VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("http://video.newsapp.example/videos/v105.mp4", shadowOf(view).getVideoURIString());
		// START means the screen called play on the view with the URL it was given.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}
}
