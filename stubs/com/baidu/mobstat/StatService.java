/*
 * Plain stand-in for Baidu's com.baidu.mobstat.StatService (the Baidu analytics service cannot be
 * had here): page visits are only logged.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * 统计
 */
public class StatService {

	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
