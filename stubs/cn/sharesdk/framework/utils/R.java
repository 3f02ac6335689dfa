/*
 * Plain stand-in for ShareSDK's cn.sharesdk.framework.utils.R (the ShareSDK service cannot be had
 * here): the cache folder helper.
 */
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

/**
 * 工具
 */
public class R {

	/**
	 * 缓存目录（应用缓存下的ShareSDK目录，category不为null时再加一层），以分隔符结尾，不存在则创建
	 */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "ShareSDK");
		if (category != null) {
			dir = new File(dir, category);
		}
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
