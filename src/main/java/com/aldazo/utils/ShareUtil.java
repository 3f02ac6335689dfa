/*
 * Opens the ShareSDK one-key share screen for a link. It uses the same url as the title link,
 * content link and site address, and the app name as the site and notification text. When no local
 * image path is given, getImagePath writes the supplied bitmap, or the app icon if none, as a PNG
 * into ShareSDK's cache and shares that file.
 */
package com.aldazo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.aldazo.main.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享工具类
 * 
 */
public class ShareUtil {

	private static final String FILE_NAME = "share_image.jpg";

	/**
	 * 分享
	 * 
	 * @param context
	 *            上下文 （UI线程中的Activity）
	 * @param title
	 *            标题
	 * @param text
	 *            文本
	 * @param url
	 *            地址
	 * @param imagePath
	 *            图片路径（为null时使用imageBitmap生成）
	 * @param imageUrl
	 *            图片网络地址
	 * @param imageBitmap
	 *            图片（为null时使用应用图标）
	 * @param listener
	 *            分享回调
	 */
	public static void share(Activity context, String title, String text, String url, String imagePath,
			String imageUrl, Bitmap imageBitmap, PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		// 标题
		oks.setTitle(title);
		// 分享文本
		oks.setText(text);
		// 标题的网络链接
		oks.setTitleUrl(url);
		oks.setUrl(url);
		// 分享此内容的网站地址
		oks.setSiteUrl(url);
		// 分享此内容的网站名称
		oks.setSite(context.getString(R.string.app_name));
		// 图片的网络路径
		if (imageUrl != null) {
			oks.setImageUrl(imageUrl);
		}
		// 图片的本地路径
		if (imagePath == null) {
			// getImagePath returns null if writing fails, and that null is passed on to
			// setImagePath.
			imagePath = getImagePath(context, imageBitmap);
		}
		oks.setImagePath(imagePath);
		// 监听回调
		if (listener != null) {
			oks.setCallback(listener);
		}
		// 静默分享
		oks.setSilent(false);
		oks.setComment("晨光新闻");
		oks.show(context);
	}

	/**
	 * 获取图片绝对路径，若传入图片为null，则获取logo路径
	 * 
	 * @param context
	 *            上下文
	 * @param imageBitmap
	 *            图片
	 * @return
	 */
	private static String getImagePath(Context context, Bitmap imageBitmap) {
		String imagePath = null;
		try {
			String cache = cn.sharesdk.framework.utils.R.getCachePath(context, null);
			// The file name is fixed, so each share overwrites the image written by the previous
			// one.
			imagePath = cache + FILE_NAME;
			File file = new File(imagePath);

			Bitmap bitmap = null;
			if (imageBitmap == null) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			} else {
				bitmap = imageBitmap;
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		return imagePath;
	}

}
