/*
 * Drives the settings screen, opened from MainActivity's right button, through each stored switch
 * and on into the screens they affect: font size into articles and micro reports, night mode into
 * a rebuilt main screen, image blocking into the news list, and offline download into articles
 * opened without a network. It also covers clearing the cache, about-us actions, feedback, login,
 * logout and registration. Settings and the account are read back from the "setting_tag"
 * preferences. Static fields carry the main activity and the intents it or settings started, so a
 * child's result can be handed back under the intent that started it.
 */
package com.aldazo.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldazo.utils.NetURL;
import com.aldazo.dao.CategoryInfoDao;
import com.aldazo.dao.NewsDetailInfoDao;
import com.aldazo.main.AppTest;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.model.News;
import com.aldazo.modules.news.NewsDetailActivity;
import com.aldazo.modules.news.NewsMainActivity;
import com.aldazo.modules.wbb.WBBDetailActivity;
import com.aldazo.utils.CommonUtil;
import com.aldazo.view.FontDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 15: the settings screen, opened by MainActivity's right button, and the account. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest extends AppTest {

	/**
	 * Kept so results can be delivered back to the main screen and so the offline test can read
	 * categories through it.
	 */
	static MainActivity main;
	/**
	 * The intent main started for settings; receiveResult uses it to match the result to that
	 * request.
	 */
	static Intent settingsIntent;
	private static Intent loginIntent;

	/** Starts the activity that the given one started last. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
		// next started activity, not the same one again.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Starts the main screen and opens settings with its right button. */
	static SettingActivity openSettings() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ivRight).performClick();
		settingsIntent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
	}

	static SharedPreferences prefs() {
		// The preference file where the app keeps the keys these tests read: size, night_tag,
		// net_work_tag, push_tag and useraccount.
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting_tag", Context.MODE_PRIVATE);
	}

	private static LoginActivity openLogin(SettingActivity settings) {
		settings.findViewById(R.id.set_accountbtn).performClick();
		loginIntent = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
	}

	/**
	 * Order matches the columns of the register cases and the texts passed to type.
	 */
	private static final int[] REGISTER = { R.id.register_email, R.id.register_username, R.id.register_phone,
			R.id.register_password };

	/** Types the texts into the fields with the ids. */
	private static void type(Activity activity, int[] ids, String... texts) {
		// Loops over ids, not texts, so extra texts are ignored; a register case of five strings
		// sets four fields and leaves its expected toast out.
		for (int i = 0; i < ids.length; i++) {
			((TextView) activity.findViewById(ids[i])).setText(texts[i]);
		}
	}

	@Test
	public void fontSizeIsStoredShownAndUsedByArticlesAndMicroReports() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.set_font_layout).performClick();
		FontDialog dialog = (FontDialog) ShadowDialog.getLatestDialog();
		ListView sizes = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Position 1 is the size checked before any choice; position 2 is chosen, which stores and
		// shows 大.
		assertEquals(1, sizes.getCheckedItemPosition());
		sizes.performItemClick(null, 2, 2);
		assertFalse(dialog.isShowing());
		assertEquals("大", prefs().getString("size", ""));
		assertEquals("大", ((TextView) settings.findViewById(R.id.set_font_text)).getText().toString());

		final NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("NewsId", "101")).setup().get();
		// The article's body is loaded as HTML data, so the chosen size is looked for as a CSS
		// font-size in that data.
		waitFor(() -> shadowOf((WebView) article.findViewById(R.id.allnewsdetail_content_webview))
				.getLastLoadDataWithBaseURL().data.contains("font-size:16pt"));
		WBBDetailActivity report = Robolectric.buildActivity(WBBDetailActivity.class,
				new Intent().putExtra("NewsId", "701")).setup().get();
		// getTextSize returns pixels, so the expected 21 sp is converted with the same display
		// metrics before comparing.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, report.getResources().getDisplayMetrics());
		assertEquals(px, ((TextView) report.findViewById(R.id.wbbdetail_content)).getTextSize(), 0.01);
	}

	@Test
	public void nightModeRedrawsSettingsAndReloadsMain() {
		// An account is stored first so the test can check the rebuilt night screen still shows
		// it.
		prefs().edit().putString("useraccount", "test").commit();
		SettingActivity settings = openSettings();
		View before = settings.findViewById(R.id.set_font_text);
		settings.findViewById(R.id.set_night_layout).performClick();
		assertTrue(prefs().getBoolean("night_tag", false));
		// A different view instance for the same id shows the content was inflated again, not
		// merely recoloured.
		assertNotSame(before, settings.findViewById(R.id.set_font_text));
		assertEquals(settings.getResources().getColor(R.color.night_background), background(settings));
		// the rebuilt screen: the night background under its text, and the account still shown
		View root = ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(settings.getResources().getColor(R.color.night_background), ((ColorDrawable) root.getBackground()).getColor());
		assertEquals("我的账户: test", ((TextView) settings.findViewById(R.id.set_accountbtn)).getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.set_delaccountbtn).getVisibility());

		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		Intent result = shadowOf(settings).getResultIntent();
		assertEquals("night", result.getStringExtra("changeTheme"));
		// Hands the result back under the settings intent; main must switch to the night
		// background and host NewsMainActivity again as Module2.
		shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_OK, result);
		assertEquals(main.getResources().getColor(R.color.night_background), background(main));
		assertTrue(main.getLocalActivityManager().getActivity("Module2") instanceof NewsMainActivity);
	}

	private static int background(Activity activity) {
		TypedValue value = new TypedValue();
		// Resolves colorBackground through the current theme, following references, so value.data
		// holds the colour the theme really uses.
		activity.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
		return value.data;
	}

	@Test
	public void noImagesOnMobileDataWhenSwitchedOn() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.set_2g3g_layout).performClick();
		assertTrue(prefs().getBoolean("net_work_tag", false));

		// A fresh main screen is built after the switch so its news list is made with net_work_tag
		// already on.
		final Activity news = Robolectric.buildActivity(MainActivity.class).setup().get().getLocalActivityManager()
				.getCurrentActivity();
		// Waits until the adapter holds more than its header and footer rows, that is at least one
		// news item.
		waitFor(() -> {
			ListView l = (ListView) news.findViewById(R.id.news_listview);
			return l.getAdapter().getCount() > l.getHeaderViewsCount() + l.getFooterViewsCount();
		});
		ListView list = (ListView) news.findViewById(R.id.news_listview);
		// Builds the first news row directly with no view to reuse, so its image visibility comes
		// from this bind alone.
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.GONE, row.findViewById(R.id.news_image).getVisibility());
	}

	@Test
	public void pushSwitchIsStored() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.set_messagepush_layout).performClick();
		assertTrue(prefs().getBoolean("push_tag", false));
	}

	@Test
	public void clearCacheKeepsFavouritesSettingsAndAccount() throws Exception {
		SettingActivity settings = openSettings();
		// One file in the app cache directory and one in the app's image cache, both expected to
		// go.
		File cached = new File(settings.getCacheDir(), "page.tmp");
		File image = new File(CommonUtil.getCacheDir(settings), "n101.png");
		assertTrue(cached.createNewFile() && image.createNewFile());
		prefs().edit().putString("useraccount", "test").commit();
		News favourite = new News();
		favourite.setNewsId("101");
		// A saved favourite, the stored account and the settings must all outlive the clean.
		new NewsDetailInfoDao(settings).save(favourite);

		settings.findViewById(R.id.set_clean).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists() || image.exists());
		assertEquals("test", prefs().getString("useraccount", ""));
		assertEquals("101", new NewsDetailInfoDao(settings).getNewsById("101").getNewsId());
	}

	@Test
	public void offlineDownloadLetsChannelArticlesOpenWithoutNetwork() {
		SettingActivity settings = openSettings();
		// The download runs per stored channel, so the five categories are awaited first.
		waitFor(() -> new CategoryInfoDao(main).getAll().size() == 5);
		settings.findViewById(R.id.set_outlinebtn).performClick();
		// 美发造型 is awaited as the last channel toast; the other three shown channels are then
		// checked, and 美甲彩妆, not among them, must have no toast.
		waitFor(() -> ShadowToast.showedToast("美发造型频道下载完成"));
		for (String channel : new String[] { "头条", "行业资讯", "美容护肤" }) {
			assertTrue(ShadowToast.showedToast(channel + "频道下载完成"));
		}
		assertFalse(ShadowToast.showedToast("美甲彩妆频道下载完成"));
		// The summary toast is expected only after the main looper runs one more second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("离线数据全部下载完毕", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline, so article 302 can come only from the
		// downloaded data.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewsDetailActivity article = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("NewsId", "302")).setup().get();
		assertEquals("护发素的正确用法", ((TextView) article.findViewById(R.id.allnewsdetail_title)).getText().toString());
		assertTrue(shadowOf((WebView) article.findViewById(R.id.allnewsdetail_content_webview))
				.getLastLoadDataWithBaseURL().data.contains("护发素"));
	}

	@Test
	public void aboutUsButtons() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.set_aboutbtn).performClick();
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		about.findViewById(R.id.weixin_btn).performClick();
		assertEquals("尚未有官方微博", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.interview_btn).performClick();
		Intent web = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://m.recruit.example", web.getDataString());
		about.findViewById(R.id.server_btn).performClick();
		// Confirming the dialog then idling the looper lets the dial intent be started before it
		// is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000-000-000", dial.getDataString());
	}

	@Test
	public void feedbackRefusesEmptyAndSendsTextWithAccount() throws Exception {
		prefs().edit().putString("useraccount", "test").commit();
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.set_feebback).performClick();
		final FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		// The first submit has an empty field and must be refused with the no-input hint, sending
		// nothing.
		feedback.findViewById(R.id.feebback_submitbtn).performClick();
		assertEquals(feedback.getString(R.string.feedback_hint_no_input), ShadowToast.getTextOfLatestToast());

		((TextView) feedback.findViewById(R.id.feebback_ed)).setText("希望增加\"视频\"频道");
		feedback.findViewById(R.id.feebback_submitbtn).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// The test server records each feedback body; the last one is the submission made here.
		List<JSONObject> posted = server.feedback();
		JSONObject last = posted.get(posted.size() - 1);
		assertEquals("希望增加\"视频\"频道", last.getString("info"));
		// FeedbackActivity sends the account as the body's other key
		assertTrue(last.has("test"));
	}

	// The account.

	@Test
	public void loginShowsAccountInSettingsAndDeleteLogsOut() {
		SettingActivity settings = openSettings();
		final LoginActivity login = openLogin(settings);
		type(login, new int[] { R.id.login_username, R.id.login_password }, "test", "123456");
		// Valid credentials: login must finish with RESULT_OK and store the account name.
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("test", prefs().getString("useraccount", ""));
		assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

		// Settings only updates its account button when the login result comes back to it.
		shadowOf(settings).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		Button account = (Button) settings.findViewById(R.id.set_accountbtn);
		assertEquals("我的账户: test", account.getText().toString());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.set_delaccountbtn).getVisibility());

		// Delete clears the stored account to an empty string and restores the login label.
		settings.findViewById(R.id.set_delaccountbtn).performClick();
		assertEquals("", prefs().getString("useraccount", null));
		assertEquals("登录/注册", account.getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.set_delaccountbtn).getVisibility());
	}

	@Test
	public void emptyOrWrongLoginIsRefused() {
		final LoginActivity login = openLogin(openSettings());
		// Only the user name is filled, so the empty password is refused before any request.
		type(login, new int[] { R.id.login_username }, "test");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("邮箱或者密码没有填写！", ShadowToast.getTextOfLatestToast());

		// A wrong password reaches the server; the error toast comes back and the login stays open
		// with no account stored.
		type(login, new int[] { R.id.login_password }, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("useraccount", ""));
	}

	@Test
	public void registerChecksFieldsInOrderAndLinksTheAgreement() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View button = register.findViewById(R.id.register_btn);
		// Each row fixes the previous row's fault, so the toast names the first check that fails;
		// passwords of 5 and 23 characters fail the length rule, while 22 passes it and only the
		// unticked agreement remains.
		String[][] cases = { // email, name, phone, password, toast; the agreement is not ticked
				{ "", "", "", "", "邮箱还没有填写！" }, { "a@b.cn", "", "", "", "用户名还没有填写！" },
				{ "a@b.cn", "amy", "", "", "手机号码还没有填写！" }, { "a@b.cn", "amy", "13800138000", "", "密码还没有填写！" },
				{ "a.b.cn", "amy", "13800138000", "123456", "邮箱格式不正确" },
				{ "a@b.cn", "amy", "1380013800", "123456", "号码填写不正确" },
				{ "a@b.cn", "amy", "13800138000", "12345", "密码请保持在6-22位之间" },
				{ "a@b.cn", "amy", "13800138000", "12345678901234567890123", "密码请保持在6-22位之间" },
				{ "a@b.cn", "amy", "13800138000", "1234567890123456789012", "请同意协议" } };
		for (String[] c : cases) {
			type(register, REGISTER, c);
			button.performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(register.isFinishing());

		CheckBox agreement = (CheckBox) register.findViewById(R.id.register_checkbtn);
		Spanned label = (Spanned) agreement.getText();
		// The agreement label's first clickable span opens the agreement page when clicked.
		ClickableSpan link = label.getSpans(0, label.length(), ClickableSpan.class)[0];
		link.onClick(agreement);
		UserAgreementActivity page = next(register, UserAgreementActivity.class);
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The page's root holds the web view as its second child.
		WebView web = (WebView) root.getChildAt(1);
		assertEquals(NetURL.getUserAgreement(), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void registrationLogsInAndClosesLogin() {
		LoginActivity login = openLogin(openSettings());
		login.findViewById(R.id.register_btn).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		// All four fields are valid and the agreement is ticked, so this registration is sent.
		type(register, REGISTER, "lily@example.com", "lily", "13912345678", "lily1234");
		((CheckBox) register.findViewById(R.id.register_checkbtn)).setChecked(true);
		register.findViewById(R.id.register_btn).performClick();
		waitFor(() -> register.isFinishing());
		assertEquals(register.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertEquals("lily", prefs().getString("useraccount", ""));

		// Login receives the registration result and closes itself with RESULT_OK, so the user
		// lands back in settings.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}
}
