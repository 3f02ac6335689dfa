package com.aldazo.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.dao.CategoryInfoDao;
import com.aldazo.dao.NewsInfoDao;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.CategoryItemInfo;
import com.aldazo.model.News;
import com.aldazo.modules.ModuleTest;
import com.aldazo.modules.subject.SubjectDetailActivity;
import com.aldazo.modules.wbb.WBBDetailActivity;
import com.aldazo.view.DragListViewTest;
import com.aldazo.view.PullListViewTest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 2 to 5: the news tabs, a tab's list, the headline banner and category management. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest extends ModuleTest {

	private static final String HEADLINE = "10101010";
	/** Replies of the second server by method name (the path's second part); others get HTTP 500. */
	private static final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/** When set, the second server holds the category request until it opens. */
	private static volatile CountDownLatch gate;
	private static HttpServer other;
	private MainActivity main;

	@Before
	public void setUp() {
		// The statics outlive each test, so one test's replies or gate must not leak into the
		// next.
		replies.clear();
		gate = null;
	}

	@After
	public void newsServerAgain() throws Exception {
		// Tests leave the app pointed at the second server; this points it back before the next
		// test.
		startServer();
	}

	/** Points the app at a second server that answers only what replies holds. */
	private static void otherServer() throws Exception {
		if (other == null) {
			// Port 0 lets the system pick a free port. The server is made once and reused by later
			// tests.
			other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A cached pool, because a ListNewsType request held at the gate must not stall other
			// requests such as ListHomeNews.
			other.setExecutor(Executors.newCachedThreadPool());
			other.createContext("/", ex -> {
				// A path such as /News/ListNewsType/... splits into "", "News", "ListNewsType",
				// ..., so the method sits at index 2. A shorter path maps to "", which has no
				// reply and gets HTTP 500.
				String[] s = ex.getRequestURI().getRawPath().split("/");
				String method = s.length > 2 ? s[2] : "";
				try {
					// The volatile is read once, so a setUp that clears it between the check and
					// the await cannot cause a null dereference.
					CountDownLatch g = gate;
					if (g != null && method.equals("ListNewsType")) {
						// The wait is bounded: a gate that is never opened still answers after 10
						// seconds instead of hanging the request thread.
						g.await(10, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the request is still answered.
					Thread.currentThread().interrupt();
				}
				String reply = replies.get(method);
				byte[] b = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
				// A length of -1 means no body, used for the 500. A 200 sends exactly b.length
				// bytes.
				ex.sendResponseHeaders(reply == null ? 500 : 200, reply == null ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			});
			other.start();
		}
		// The app reaches its server through this property. It is set on every call, not only on
		// creation, so a call after startServer switches the app over again.
		System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
	}

	/** Starts the app; returns the news screen that MainActivity's body hosts. */
	private NewsMainActivity launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (NewsMainActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private static ViewGroup tabRow(NewsMainActivity news) {
		return (ViewGroup) ((ViewGroup) news.findViewById(R.id.indicator)).getChildAt(0);
	}

	private static String tabs(NewsMainActivity news) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < tabRow(news).getChildCount(); i++) {
			s.append(i == 0 ? "" : ",").append(((TextView) tabRow(news).getChildAt(i)).getText());
		}
		return s.toString();
	}

	/** The view of the pager's page pos, once it is made. */
	private static View page(final NewsMainActivity news, final int pos) {
		final View[] v = new View[1];
		waitFor(() -> (v[0] = news.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos).getView()) != null);
		return v[0];
	}

	private static ListView list(NewsMainActivity news, int pos) {
		return (ListView) page(news, pos).findViewById(R.id.news_listview);
	}

	/** News rows shown, without headers and footer. */
	private static int rows(ListView list) {
		// For example, 10 news rows show as 10 only after the header rows and the load-more footer
		// are taken off the count.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String title(ListView list, int row) {
		// Adapter positions count the headers first, so news row 0 sits right after them.
		return ((News) list.getAdapter().getItem(list.getHeaderViewsCount() + row)).getNewsTitle();
	}

	private static int bannerImageWidth(View page) {
		ViewPager banner = (ViewPager) page.findViewById(R.id.vp);
		return ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap().getWidth();
	}

	/** The first launch fetches and stores the categories, the next takes them from the database. */
	@Test
	public void tabsFromServerThenFromDatabase() throws Exception {
		NewsMainActivity news = launch();
		waitFor(() -> tabs(news).equals("头条,行业资讯,美容护肤,美发造型"));
		CategoryInfoDao dao = new CategoryInfoDao(news);
		LinkedList<CategoryItemInfo> stored = dao.getAll();
		assertEquals(5, stored.size());

		tabRow(news).getChildAt(2).performClick();
		assertEquals(2, ((ViewPager) news.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(tabRow(news).getChildAt(2).isSelected());
		ListView channel = list(news, 2);
		waitFor(() -> rows(channel) == 5);
		assertEquals("微报：门店节水小妙招", title(channel, 0));

		stored.get(4).setDisplay("1");
		dao.deleteAll();
		dao.saveAll(stored);
		// With no replies set, every request fails, so the next launch can only take its tabs from
		// the database.
		otherServer();
		assertEquals("头条,行业资讯,美容护肤,美发造型,健康养生", tabs(launch()));
	}

	/** Page 1 from the server is cached, more pages up to the last, pull to refresh, a tap opens by type. */
	@Test
	public void listLoadsMoreRefreshesAndOpensByType() {
		NewsMainActivity news = launch();
		ListView list = list(news, 0);
		waitFor(() -> rows(list) == 10);
		assertEquals(10, new NewsInfoDao(news).getListItemsByCategoryId(HEADLINE).size());

		PullListViewTest.scrollToEnd(list);
		waitFor(() -> rows(list) == 13);
		PullListViewTest.scrollToEnd(list);
		// The second scroll finds no further page: the footer hides and the count stays at 13.
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(13, rows(list));

		// Pull to refresh reloads page 1 and drops the appended page, so 13 rows go back to 10.
		pullDown(list);
		waitFor(() -> rows(list) == 10);
		assertEquals("2024美业博览会在广州开幕", title(list, 0));
		PullListViewTest.scrollToEnd(list);
		waitFor(() -> rows(list) == 13);
		// a row reused from a subject's (type 1, no tag) shows the tag for an article
		int first = list.getHeaderViewsCount();
		// Passing row first+2's view as convertView imitates ListView recycling a subject row for
		// an article.
		View reused = list.getAdapter().getView(first, list.getAdapter().getView(first + 2, null, list), list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.news_item_category).getVisibility());

		tap(list, 1); // the banner's header row opens nothing
		// Each entry holds the offset from the first news row, the activity expected, and the
		// NewsId extra.
		String[][] taps = { { "2", SubjectDetailActivity.class.getName(), "601" },
				{ "6", WBBDetailActivity.class.getName(), "701" }, { "0", NewsDetailActivity.class.getName(), "101" } };
		for (String[] t : taps) {
			tap(list, list.getHeaderViewsCount() + Integer.parseInt(t[0]));
			Intent intent = started(news);
			assertEquals(t[1], intent.getComponent().getClassName());
			assertEquals(t[2], intent.getStringExtra("NewsId"));
		}
	}

	/**
	 * The news list's failures: a failed load-more keeps the rows and the footer retries; the next launch shows the cache
	 * first, and after a failed refresh of it more asks for page 2.
	 */
	@Test
	public void failedLoadMoreRetriesAndCacheComesFirst() throws Exception {
		ListView list = list(launch(), 0);
		waitFor(() -> rows(list) == 10);
		otherServer();
		PullListViewTest.scrollToEnd(list);
		waitFor(() -> "加载失败，点击重试".equals(footerText(list)));
		assertEquals(10, rows(list));
		startServer();
		// The last position is the footer. Tapping it after the failure asks for the same page
		// again.
		tap(list, list.getCount() - 1);
		waitFor(() -> rows(list) == 13);

		otherServer();
		NewsMainActivity.mNewsListDao.close(); // the next launch's DAO opens the cache again
		ListView cached = list(launch(), 0);
		waitFor(() -> rows(cached) == 10);
		assertEquals("2024美业博览会在广州开幕", title(cached, 0));
		pullDown(cached);
		waitFor(() -> "加载失败，点击重试".equals(footerText(cached)));
		startServer();
		// After the failed refresh, the footer asks for page 2 instead of page 1 again: the 10
		// cached rows plus 3 make 13.
		tap(cached, cached.getCount() - 1);
		waitFor(() -> rows(cached) > 10);
		assertEquals(13, rows(cached));
	}

	/** The headline banner, from the server then from the cache; a tap opens the current article. */
	@Test
	public void bannerShowsTopNewsAndOpensArticle() throws Exception {
		NewsMainActivity news = launch();
		View page = page(news, 0);
		ViewPager banner = (ViewPager) page.findViewById(R.id.vp);
		waitFor(() -> banner.getAdapter().getCount() == 3);
		waitFor(() -> bannerImageWidth(page) == 320);
		TextView title = (TextView) page.findViewById(R.id.tv_title);
		assertEquals("2024美业博览会在广州开幕", title.getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.circlePageIndicator1).getVisibility());
		banner.setCurrentItem(1);
		assertEquals("夏季防晒指南", title.getText().toString());

		long down = SystemClock.uptimeMillis();
		// Down and up at the same point and time make a tap, not a swipe. It opens the banner's
		// current page, item 1.
		DragListViewTest.touch(banner, MotionEvent.ACTION_DOWN, 100, 50, down);
		DragListViewTest.touch(banner, MotionEvent.ACTION_UP, 100, 50, down);
		Intent intent = started(news);
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("201", intent.getStringExtra("NewsId"));
		assertTrue(intent.getBooleanExtra("from_news_top", false));

		otherServer();
		// With every request failing, the three banner items can only come from the cache.
		ViewPager cached = (ViewPager) page(launch(), 0).findViewById(R.id.vp);
		waitFor(() -> cached.getAdapter().getCount() == 3);
	}

	/** The plus button's category page toggles and drags; back saves, and the news screen rebuilds its tabs. */
	@Test
	public void categoriesToggleDragAndRebuildTabs() throws Exception {
		NewsMainActivity news = launch();
		waitFor(() -> tabs(news).equals("头条,行业资讯,美容护肤,美发造型"));
		// 行业资讯 read to page 2: its page is reused for the channel moved to its place
		ListView industry = list(news, 1);
		waitFor(() -> rows(industry) == 10);
		tap(industry, industry.getCount() - 1);
		waitFor(() -> rows(industry) == 13);
		news.findViewById(R.id.news_addbtn).performClick();
		// The embedded news screen starts the category page through its parent, so the request is
		// recorded on main.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		CategoryActivity cat = Robolectric.buildActivity(CategoryActivity.class, asked.intent).setup().get();
		ListView drag = (ListView) cat.findViewById(R.id.drag_list);
		assertEquals(5, drag.getChildCount());

		tap(drag, 0);
		tap(drag, 3);
		// Runs the view updates the taps posted.
		ShadowLooper.idleMainLooper();
		ImageView icon = (ImageView) drag.getChildAt(3).findViewById(R.id.imageView1);
		assertEquals(R.drawable.cateaddselected, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Drags row 2 onto row 0's centre, so it becomes the first row.
		DragListViewTest.drag(drag, 2, DragListViewTest.centre(drag, 0), true);
		assertEquals("美发造型", ((TextView) drag.getChildAt(0).findViewById(R.id.category_item_checkbox)).getText());

		cat.findViewById(R.id.cate_backbtn).performClick();
		assertTrue(cat.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cat).getResultCode());
		deliver(news, asked.requestCode, shadowOf(cat).getResultCode(), shadowOf(cat).getResultIntent());
		// Gives the posted tab rebuild time to run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("头条,美发造型,美容护肤,美甲彩妆", tabs(news));
		// the moved channel's page, loaded once: its rows once the banner's image is also in
		View moved = page(news, 1);
		waitFor(() -> bannerImageWidth(moved) == 320 && rows((ListView) moved.findViewById(R.id.news_listview)) > 0);
		assertEquals(3, rows((ListView) moved.findViewById(R.id.news_listview)));
		assertEquals("今夏流行发色盘点", title((ListView) moved.findViewById(R.id.news_listview), 0));

		// back without a change gives no result
		CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class, asked.intent).setup().get();
		again.findViewById(R.id.cate_backbtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}

	/**
	 * A result as a device delivers it to an embedded activity: ActivityThread hands it to the
	 * ActivityGroup under the child's id. (ShadowActivity.receiveResult loses that id.)
	 */
	private void deliver(Activity child, int requestCode, int resultCode, Intent data) throws Exception {
		// Builds the result delivery a device performs. The call needs
		// android.app.ComponentCaller, so it only runs on API levels that have that class.
		// "result" goes in the trailing reason argument.
		ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult",
				ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data),
				ClassParameter.from(Class.forName("android.app.ComponentCaller"), null),
				ClassParameter.from(String.class, "result"));
	}

	/** Failures and bad replies: no crash; a missing key or non-numeric field fails the load, an empty list keeps the stored categories. */
	@Test
	public void badRepliesFailTheLoadWithoutCrash() throws Exception {
		otherServer(); // HTTP 500
		String nodata = launch().getString(R.string.nodata);
		waitForToast(nodata);

		ShadowToast.reset();
		replies.put("ListNewsType", "{\"State\":\"true\"}"); // no Value
		NewsMainActivity news = launch();
		waitForToast(nodata);
		assertEquals("", tabs(news));

		// an empty list, answered once categories are stored, keeps them; a non-numeric Pages fails the list
		replies.put("ListNewsType", "{\"State\":\"true\",\"Value\":[]}");
		replies.put("ListHomeNews", "{\"State\":\"true\",\"Value\":{\"ListNews\":[{\"NewsId\":\"1\"}],\"Pages\":\"两页\"}}");
		// The gate holds the ListNewsType reply until a category is stored, so the empty list
		// arrives with something there to keep.
		gate = new CountDownLatch(1);
		NewsMainActivity emptyReply = launch();
		CategoryInfoDao dao = new CategoryInfoDao(news);
		CategoryItemInfo stored = new CategoryItemInfo();
		stored.setId("1");
		stored.setName("行业资讯");
		stored.setDisplay("1");
		stored.setIsChecked("0");
		dao.saveAll(Collections.singletonList(stored));
		gate.countDown();
		waitFor(() -> tabs(emptyReply).equals("头条"));
		// The empty Value leaves the one stored row in place.
		assertEquals(1, dao.getAll().size());

		// The Pages value "两页" is not a number. The NumberFormatException logged under "tag" shows
		// that the list load failed, so nothing is cached.
		waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> l.throwable instanceof NumberFormatException));
		View failed = page(emptyReply, 0);
		// The loading view is hidden even though the load failed.
		waitFor(() -> failed.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
		assertEquals(0, new NewsInfoDao(news).getListItemsByCategoryId(HEADLINE).size());
	}
}
