/*
 * Wraps android.util.Log with one fixed tag. Every method checks the allow flag first, so setting
 * it to false silences all output.
 */
package com.aldazo.utils;

public class Log {

	private static final String TAG = "tag";

	private static boolean allow = true;

	public static void i(String msg) {
		if (allow) {
			android.util.Log.i(TAG, msg);
		}

	}

	public static void d(String msg) {

		if (allow) {
			android.util.Log.d(TAG, msg);
		}
	}

	public static void v(String msg) {

		if (allow) {
			android.util.Log.v(TAG, msg);
		}
	}

	public static void e(String msg) {

		if (allow) {
			android.util.Log.e(TAG, msg);
		}
	}

	public static void e(Throwable e) {
		if (allow) {
			android.util.Log.e(TAG, e.getMessage(), e);
		}
	}
}
