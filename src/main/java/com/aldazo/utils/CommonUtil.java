/*
 * Static helpers: a disk directory for cached images, a check of whether images should load on the
 * current network, and regex checks of e-mail and mobile-number strings.
 */
package com.aldazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldazo.model.SettingInfo;

import java.io.File;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	/** 大陆手机号：1开头，第二位3-9，共11位 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 图片缓存目录（FinalBitmap 的磁盘缓存），在应用的缓存目录下，不存在时创建。
	 */
	public static String getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 是否加载图片：只有在移动网络下且设置了“2G/3G网络不下载图片”（net_work_tag，默认关）时才不加载。
	 */
	public static boolean isDownloadImage(Context context) {
		// Wi-Fi, or no network at all, counts as not mobile, so images load.
		if (!NetWorkUtil.isMobile(context)) {
			return true;
		}
		SharedPreferences sp = context.getSharedPreferences(
				SettingInfo.SETTING_TAG, Context.MODE_PRIVATE);
		return !sp.getBoolean(SettingInfo.NET_WORK_TAG, false);
	}

	/** 邮箱格式是否正确 */
	public static boolean isEmail(String email) {
		return EMAIL.matcher(email).matches();
	}

	/** 是否为11位大陆手机号 */
	public static boolean isMobileNO(String mobiles) {
		return MOBILE.matcher(mobiles).matches();
	}
}
