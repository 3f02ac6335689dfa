/*
 * Plain stand-in for ShareSDK's cn.sharesdk.framework.Platform (the ShareSDK service cannot be had
 * here): share() cannot post to a social network, so it logs what would be posted and reports
 * onComplete to the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * 分享平台
 */
public abstract class Platform {

	private static final String TAG = "ShareSDK";

	/** 分享操作的编号，回调中的action */
	private static final int ACTION_SHARE = 9;

	protected final Context context;

	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 分享：记录将要发布的内容，并在主线程回调onComplete
	 */
	public void share(ShareParams params) {
		Log.i(TAG, getName() + " share (not posted, stand-in): title=" + params.title + ", text=" + params.text
				+ ", url=" + params.url + ", imagePath=" + params.imagePath + ", imageUrl=" + params.imageUrl);
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Always reports success with an empty result map, unlike ShareSDK, which
					// posts to the network and can report onError or onCancel.
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	/**
	 * 分享参数
	 */
	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String url;
		public String imagePath;
		public String imageUrl;
		public String site;
		public String siteUrl;
		public String comment;
	}
}
