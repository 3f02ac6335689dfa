/*
 * Plain stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the ShareSDK service cannot be had
 * here): knows the Sina Weibo platform only.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 分享平台入口
 */
public class ShareSDK {

	/**
	 * 初始化；替身无需连接服务，不做任何事
	 */
	public static void initSDK(Context context) {
	}

	/**
	 * 可用的平台列表
	 */
	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new SinaWeibo(context) };
	}

	/**
	 * 按名称取平台，未知名称返回null
	 */
	public static Platform getPlatform(Context context, String name) {
		for (Platform platform : getPlatformList(context)) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}
}
