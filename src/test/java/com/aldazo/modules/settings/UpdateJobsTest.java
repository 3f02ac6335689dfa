/*
 * These Robolectric tests drive the version update from start to finish. The settings
 * check-version entry shows an UpdateDialog, and its update button starts DownloadService. The
 * service posts a progress notification that cannot be cleared, fetches the package and opens the
 * installer, then stops itself. Another test starts MainActivity on Wi-Fi and checks that the
 * dialog appears once, which depends on the static VersionUpdate.mHasChecked flag. A third test
 * makes a download fail and checks that the notification can then be dismissed and shows its
 * failure hint.
 */
package com.aldazo.modules.settings;

import static com.aldazo.modules.settings.SettingJobsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.aldazo.main.AppTest;
import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.aldazo.modules.settings.update.DownloadService;
import com.aldazo.modules.settings.update.UpdateDialog;
import com.aldazo.modules.settings.update.VersionUpdate;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Version update from settings and on opening news, and the download service. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest extends AppTest {

	/**
	 * The application context, used here for system services and for the package manager's shadow.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The latest UpdateDialog once one of its parts is shown. */
	private static Dialog waitForDialogPart(final int id) {
		// One dialog class holds both the update message and the latest-version part, so the id
		// passed in decides which state the wait accepts.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& ShadowDialog.getLatestDialog().findViewById(id).getVisibility() == View.VISIBLE);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Counts only UpdateDialog instances among every dialog Robolectric recorded as shown, so
	 * other dialogs never change the count.
	 */
	private static int updateDialogsShown() {
		int count = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			count += d instanceof UpdateDialog ? 1 : 0;
		}
		return count;
	}

	@Test
	public void checkVersionThenUpdateDownloadsWithNotificationAndOpensInstaller() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.set_checkversion).performClick();
		Dialog dialog = waitForDialogPart(R.id.update_message_dialog);
		String info = ((TextView) dialog.findViewById(R.id.update_content)).getText().toString();
		// The content combines the server's version name with its change list, one numbered line
		// per change.
		assertEquals("发现新版本1.1：\n1. 新增离线下载\n2. 修复已知问题", info);
		dialog.findViewById(R.id.update_btn).performClick();
		assertEquals("正在后台下载APP,可在通知栏查看下载进度", ShadowToast.getTextOfLatestToast());
		// The click starts a service rather than downloading in the dialog, and
		// getNextStartedService removes that intent from the queue.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());

		// with storage mounted the package stays in the app's own folder; onCreate without the
		// controller's idle, so the download's reply waits for waitFor below
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final DownloadService service = Robolectric.buildService(DownloadService.class, start).get();
		service.onCreate();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the layout resource id R.layout.update_progress, so the same id
		// finds it here and later shows it is gone.
		Notification progress = shadowOf(nm).getNotification(R.layout.update_progress);
		assertEquals(R.layout.update_progress, progress.contentView.getLayoutId());
		// The flags must equal FLAG_NO_CLEAR exactly, so the user cannot swipe the notification
		// away during the download.
		assertEquals(Notification.FLAG_NO_CLEAR, progress.flags);
		waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent installer = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// 32 * 1024 = 32768 bytes is the size the test server serves for the package, so a partial
		// write would fail here.
		assertEquals(32 * 1024, new File(installer.getData().getPath()).length());
		assertTrue(installer.getData().getPath().startsWith(app().getExternalFilesDir(null).getPath()));
		// On success the progress notification is cancelled, unlike the failure case below, where
		// it stays.
		assertNull(shadowOf(nm).getNotification(R.layout.update_progress));
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Raising the installed versionCode to 2 makes the same check show the latest-version part
		// and hide the update message.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 2;
		settings.findViewById(R.id.set_checkversion).performClick();
		dialog = waitForDialogPart(R.id.lastest_version_layout);
		assertEquals(View.GONE, dialog.findViewById(R.id.update_message_dialog).getVisibility());
	}

	@Test
	public void openingNewsOnWifiShowsTheDialogOnce() {
		// The flag is static, so it would survive from an earlier test in the same process and
		// suppress the check; clearing it makes this test start fresh.
		ReflectionHelpers.setStaticField(VersionUpdate.class, "mHasChecked", false);
		// With no Wi-Fi network set, this first start must show no dialog, since the count at the
		// end is 1.
		Robolectric.buildActivity(MainActivity.class).setup();

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The second start, now on Wi-Fi, brings up the dialog's message part.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitForDialogPart(R.id.update_message_dialog);
		// A third start finds mHasChecked set and must not add a second dialog.
		Robolectric.buildActivity(MainActivity.class).setup();
		final SettingActivity onWifi = openSettings();
		// Waits until settings has put its right-hand drawable on the check-version entry, so its
		// own lookup has finished before the dialogs are counted.
		waitFor(() -> ((TextView) onWifi.findViewById(R.id.set_checkversion)).getCompoundDrawables()[2] != null);
		assertEquals(1, updateDialogsShown());
	}

	@Test
	public void failedDownloadRetriesThenShowsFailureHint() {
		// This static URL points at a file the test server does not serve, so every download
		// attempt fails.
		DownloadService.mDownloadURL = "http://api.newsapp.example/download/missing.zip";
		Robolectric.buildService(DownloadService.class).create();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification n = shadowOf(nm).getNotification(R.layout.update_progress);
		// Failure is finished once the service adds FLAG_AUTO_CANCEL, which makes the notification
		// dismissable.
		waitFor(() -> (n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The RemoteViews are inflated so the visibility of their views can be read.
		View shown = n.contentView.apply(app(), null);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.failure_hint).getVisibility());
		assertEquals(View.GONE, shown.findViewById(R.id.update_progress).getVisibility());
		assertNotNull(shadowOf(nm).getNotification(R.layout.update_progress));
	}
}
