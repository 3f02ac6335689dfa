/*
 * Plain stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (Sina Weibo cannot be
 * reached here): shares as the stand-in Platform does.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 新浪微博
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * 新浪微博的分享参数
	 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
