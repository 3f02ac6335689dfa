/*
 * Plain stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (the ShareSDK service
 * cannot be had here): the result callbacks of a platform action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 平台操作（如分享）的结果回调
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
