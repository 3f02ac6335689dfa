/*
 * Replacement of ShareSDK onekeyshare's cn.sharesdk.onekeyshare.ShareCore (library not served by
 * any registry): tells which platforms share through their own client app.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 分享核心工具
 */
public class ShareCore {

	/** 只能通过自己的客户端分享的平台；新浪微博等通过接口分享 */
	private static final List<String> CLIENT_PLATFORMS = Arrays.asList("Wechat", "WechatMoments", "QQ");

	/**
	 * 该平台是否通过其客户端应用分享
	 */
	public static boolean isUseClientToShare(Context context, String platform) {
		return CLIENT_PLATFORMS.contains(platform);
	}
}
