/*
 * Downloads an APK from the URL held in the static mDownloadURL, shows its progress in a custom
 * notification, and opens the package installer once the file is complete. onCreate drives the
 * whole flow in a fixed order: resolve the local file path, delete any old file there, build the
 * notification, then start the download, so mDownloadURL must be set before the service is
 * started. The anonymous download handler shares mManager, mNotification and mRemoteViews with
 * showNotification and updates the notification through them. A failed download is retried a
 * bounded number of times. Success cancels the notification, launches the installer and stops the
 * service.
 */
package com.aldazo.modules.settings.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.aldazo.main.MainActivity;
import com.aldazo.main.R;
import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.FileHttpResponseHandler;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadService extends Service {

	/**
	 * Set by the caller before startService and read again on every download attempt; being
	 * static, it outlives any one service instance within the process.
	 */
	public static String mDownloadURL = "";

	private NotificationManager mManager;

	private Notification mNotification;

	private RemoteViews mRemoteViews;

	private String mLocalPath;
	
	/**
	 * Timeout applied to the client before each attempt, in milliseconds: 10 * 1000 = 10 seconds.
	 */
	private int mTimeout = 10 * 1000;

	private final AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
	
	/**
	 * With mRetryTimes starting at 1 and mMaxRetryTimes at 10, onFailure retries while the count
	 * is at most 10 and increments it first, so the download is tried once plus 10 retries, 11
	 * attempts in all.
	 */
	private int mRetryTimes = 1;
	
	private int mMaxRetryTimes = 10;
	
	/**
	 * Time of the last notification refresh; onProgress uses it to update the notification at most
	 * about once a second.
	 */
	private long mLastUpdateTime = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("tag", "onCreate mDownloadURL:" + mDownloadURL);

		// mLocalPath must be resolved before the delete and before startDownload, which passes it
		// to the file handler; showNotification must also run before the download because the
		// handler's callbacks use the views it creates.
		initLocalPath();
		// 删除旧的安装文件
		new File(mLocalPath).delete();
		showNotification();
		startDownload();
	}

	/** 初始化本地路径 */
	private void initLocalPath() {
		// Uses the app's external files directory when external storage is mounted, otherwise the
		// internal cache directory; if any step throws, the exception is logged and mLocalPath is
		// left unset.
		try {
			File dstdir = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				dstdir = new File(getExternalFilesDir(null), "138job");
			} else {
				dstdir = new File(getCacheDir(), "138job");
			}
			if (!dstdir.exists()) {
				dstdir.mkdirs();
			}
			File file = new File(dstdir, "138job.apk");
			file.createNewFile();
			// The canonical path is what both the download handler and installApk use.
			mLocalPath = file.getCanonicalPath();
		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("tag", "onStartCommand");
		// mDownloadURL is not kept when the process dies, so the service is not restarted without it.
		return START_NOT_STICKY;
	}

	/*
	 * 开始下载
	 */
	private void startDownload() {
		
		// Stamped at the start so progress callbacks in the first second are skipped.
		mLastUpdateTime = System.currentTimeMillis();

		FileHttpResponseHandler httpRH = new FileHttpResponseHandler(mLocalPath) {

			@Override
			public void onProgress(long totalSize, long currentSize, long speed) {
				
				super.onProgress(totalSize, currentSize, speed);
				
				long currentTime = System.currentTimeMillis();
				
				// Example: with the last update at 0 ms, a callback at 500 ms returns early; one
				// at 1200 ms passes and moves the stamp to 1200.
				if (currentTime - mLastUpdateTime <= 1000) {
					return;
				} else {
					mLastUpdateTime = currentTime;
				}
				
				// 设置下载进度
				long progress = currentSize * 100 / totalSize;
				// The progress bar counts KiB so the sizes fit in an int: 5,242,880 of 10,485,760
				// bytes gives cur 5120, max 10240, and the text shows 50 %.
				int max = (int) (totalSize /1024);
				int cur = (int) (currentSize / 1024);
				mRemoteViews.setProgressBar(R.id.update_progress, max, cur, false);
				mRemoteViews.setTextViewText(R.id.download_progress, progress + " %");
				// Pattern ".00" gives two decimals and no leading zero: 10,485,760 bytes is 10.0
				// MiB, shown as "10.00M", while 0.5 MiB would show ".50M".
				DecimalFormat decimalFormat = new DecimalFormat(".00");
				double value = 1.0 * totalSize / 1024 /1024;
				String sizeMB = decimalFormat.format(value);
				mRemoteViews.setTextViewText(R.id.fileSize, sizeMB + "M");
				// Same id as in showNotification, so this replaces the existing notification
				// instead of adding a new one.
				mManager.notify(R.layout.update_progress, mNotification);
			}

			@Override
			public void onFailure(Throwable e) {
				super.onFailure(e);
				Log.e("tag", "onFailure :" + e.getMessage() + "  T:" + e);
				
				if (mRetryTimes <= mMaxRetryTimes) {
					mRetryTimes++;
					// Each retry builds a fresh handler that writes to the same mLocalPath.
					startDownload();
				} else {
					// After the last retry, the progress widgets are hidden and the failure hint
					// is shown; replacing FLAG_NO_CLEAR with FLAG_AUTO_CANCEL lets the user
					// dismiss the notification.
					mRemoteViews.setViewVisibility(R.id.download_progress, View.GONE);
					mRemoteViews.setViewVisibility(R.id.update_progress, View.GONE);
					mRemoteViews.setViewVisibility(R.id.fileSize, View.GONE);
					mRemoteViews.setViewVisibility(R.id.failure_hint, View.VISIBLE);
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					
					mManager.notify(R.layout.update_progress, mNotification);
				}
			}

			@Override
			public void onSuccess(byte[] binaryData) {
				super.onSuccess(binaryData);
				// Progress notification is removed before the installer opens; stopSelf ends the
				// service, and onDestroy cancels the same id again.
				mManager.cancel(R.layout.update_progress);
				installApk(new File(mLocalPath));
				stopSelf();
			}
			
		};
		httpRH.setInterrupt(false);
		mAsyncHttpClient.setTimeout(mTimeout);
		mAsyncHttpClient.download(mDownloadURL, httpRH);
	}

	// 状态栏设置通知
	private void showNotification() {
		// Builds a notification whose whole content is the update_progress RemoteViews layout;
		// that layout's resource id doubles as the notification id used everywhere in this class.
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mRemoteViews = new RemoteViews(getPackageName(),
				R.layout.update_progress);
		mNotification.tickerText = getString(R.string.app_name)
				+ getString(R.string.download);
		mNotification.contentView = mRemoteViews;
		mNotification.icon = R.drawable.icon;
		// FLAG_NO_CLEAR keeps the notification from being swiped away while the download runs.
		mNotification.flags = Notification.FLAG_NO_CLEAR;

		// 点击通知打开主界面
		Intent mainIntent = new Intent(this, MainActivity.class);
		// Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT reuses an existing
		// PendingIntent with new extras.
		mNotification.contentIntent = PendingIntent.getActivity(this, 0,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mManager.notify(R.layout.update_progress, mNotification);
	}

	/**
	 * 安装下载后的apk文件
	 * 
	 * @param file
	 */
	private void installApk(File file) {
		// If the file is missing, no installer is started.
		if (file.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// A service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Whatever notification this service shows is removed whenever it is destroyed.
		mManager.cancel(R.layout.update_progress);
	}

}
