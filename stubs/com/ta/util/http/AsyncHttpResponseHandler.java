/*
 * Replacement of ThinkAndroid's com.ta.util.http.AsyncHttpResponseHandler (library not served by
 * any registry): the callbacks of one AsyncHttpClient request, called on the main thread.
 */
package com.ta.util.http;

/**
 * 请求回调：成功时得到响应文本，失败时得到异常。两者都在主线程调用。
 */
public class AsyncHttpResponseHandler {

	/**
	 * 请求成功（2xx），content 为响应体文本
	 */
	public void onSuccess(String content) {
	}

	/**
	 * 请求失败：错误状态码（IOException 带状态码）或网络异常（原样传入）
	 */
	public void onFailure(Throwable error) {
	}
}
