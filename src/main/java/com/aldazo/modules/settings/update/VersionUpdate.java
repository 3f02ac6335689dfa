/*
 * Static helper that checks the server for a newer version at most once per process unless a
 * caller overrides the stored flag. It posts the installed versionCode and, when the reply's State
 * is 0, either opens an UpdateDialog already carrying the message and URL or notifies the given
 * listener. The check is skipped on a mobile-data connection. The flag is set before the request
 * is sent, so a check that fails still counts as done.
 */
package com.aldazo.modules.settings.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;

import org.json.JSONObject;

public class VersionUpdate {
	
	public interface Listener {
		void onSuccess();
	}

	/**
	 * Shared by all calls; the one-argument overload passes it back in, so after one check further
	 * one-argument calls do nothing.
	 */
	private static boolean mHasChecked = false;

	private VersionUpdate() {
	}

	/**
	 * 检查更新
	 *
	 * @param context
	 */
	public static void checkUpdate(Context context) {
		checkUpdate(context, mHasChecked, null);
	}

	/**
	 * 检查更新（仅在非移动网络下）
	 *
	 * @param context
	 * @param hasChecked
	 *            是否已检查过，为true时不再检查
	 * @param listener
	 *            有新版本时回调，为null时弹出更新对话框
	 */
	public static void checkUpdate(final Context context, boolean hasChecked, final Listener listener) {
		try {
			// The caller's value replaces the stored flag, so passing false forces a new check.
			mHasChecked = hasChecked;
			// An unknown network (no active connection) is not treated as mobile, so the check
			// still runs.
			if (!mHasChecked && !isMobile(context)) {
				// Set before the request so that calls made while it is in flight, or after it
				// fails, do not repeat it.
				mHasChecked = true;
				String json = "{\"version\":\"%d\"}";

				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				
				json = String.format(json, info.versionCode);

				HttpUtil.post(context, NetURL.getVersionUpdate(), json,
						new HttpResponseHandler() {

							@Override
							public void onSuccess(String content) {
								try {
									JSONObject data = new JSONObject(content);
									JSONObject value = data
											.getJSONObject("Value");
									String message = value.getString("info")
											.replace("\\n", "\n");
									int state = value.getInt("State");
									if (state == 0) {
										// With no listener, the dialog gets the message and a
										// non-empty URL, so it shows the prompt without checking
										// again; with a listener, only onSuccess is called and the
										// reply data is not passed on; a State other than 0 does
										// nothing.
										if (listener == null) {
											String appURL = value.getString("appUrl");
											new UpdateDialog(context, message, appURL).show();
										}
										else {
											listener.onSuccess();
										}
									}
								} catch (Exception e) {
									// Parse errors are only printed; nothing is shown to the user.
									e.printStackTrace();
								}
							}
						});
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("tag", e.getMessage(), e);
		}
	}
	
	private static boolean isMobile(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and its type is mobile.
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

}
