package com.aldazo.utils;

/**
 * Overriding onFailure is optional; the default ignores the error.
 */
public abstract class HttpResponseHandler {

	/**
	 * 如果请求成功，且返回的json中state == "true"，则调用本方法
	 * 
	 * @param content
	 *            json字符串
	 */
	public abstract void onSuccess(String content) throws Exception;

	/**
	 * 如果不满足onSuccess的条件，则调用本方法
	 */
	public void onFailure(Throwable error) {

	}
}
