/*
 * Reads the active network from ConnectivityManager; one check tells whether it is connected, the
 * other whether it is mobile data.
 */
package com.aldazo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetWorkUtil {

	private static NetworkInfo getActiveInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network; both callers then return false.
		return cm.getActiveNetworkInfo();
	}

	/** 是否有可用的网络连接 */
	public static boolean checkNetWork(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}

	/** 当前网络是否为移动网络（2G/3G） */
	public static boolean isMobile(Context context) {
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
