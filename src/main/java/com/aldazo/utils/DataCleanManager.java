/*
 * Empties the app's internal and external cache directories and any extra paths given, file by
 * file through all subdirectories.
 */
package com.aldazo.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：只删缓存文件，数据库（收藏、离线新闻）和设置、账号都保留。
 */
public class DataCleanManager {

	/**
	 * 清除应用的内部和外部缓存目录以及每个给定路径下的文件。
	 * 目录都保留，正在使用它们的 FinalBitmap、WebView 可以继续写入。
	 */
	public static void cleanApplicationData(Context context, String... filePaths) {
		deleteFilesIn(context.getCacheDir());
		deleteFilesIn(context.getExternalCacheDir());
		for (String filePath : filePaths) {
			deleteFilesIn(new File(filePath));
		}
	}

	/** 删除目录及其子目录下的所有文件，目录保留 */
	private static void deleteFilesIn(File dir) {
		// A null directory (getExternalCacheDir without storage) or a null listFiles result
		// (missing path, plain file) ends the call quietly.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesIn(file);
			} else {
				file.delete();
			}
		}
	}
}
