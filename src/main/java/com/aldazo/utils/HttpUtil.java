/*
 * Sends GET and POST requests through one shared AsyncHttpClient and wraps each caller's
 * HttpResponseHandler in MyHttpResponseHandler. The wrapper may show a LoadingDialog, parses the
 * reply as JSON and calls the caller's onSuccess only when State is exactly "true". Every other
 * outcome becomes a Throwable passed through the wrapper's own onFailure, which toasts for
 * unknown-host and timeout errors, dismisses the dialog and then calls the caller's onFailure.
 * hasShowErrorToast lets callers skip a second message for those same two errors.
 */
package com.aldazo.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Http请求工具类，具有超时提示、显示提示对话框、json异常自动截断处理。通过HttpResponseHandler可以直接获取处理好的json字符串。<br/>
 * onSuccess中不需要再进行try catch 或判断json的state属性，直接进行json2String等操作即可
 */
public class HttpUtil {

	/** Authorization key值 */
	private static final String AUTH_KEY = "Authorization";

	/** Authorization str值 */
	private static final String AUTH_STR = "YOUR_AUTH_KEY";

	public static final String HINT_CONTENT = "正在请求网络...";

	/**
	 * A single client serves all requests, so the Authorization header added once in the static
	 * block goes with every call made here.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

	static {
		// 请求报头
		asyncHttpClient.addHeader(AUTH_KEY, AUTH_STR);
	}

	public static void post(Context context, String url, String entityStr, final HttpResponseHandler handler) {
		post(context, url, entityStr, handler, null);
	}

	/**
	 * 发起一次post Http请求
	 * 
	 * @param context
	 * @param url
	 * @param entityStr
	 *            含json字符串的请求实体
	 * @param handler
	 * @param hintContent
	 *            请求时的提示信息（若为null则不显示对话框）
	 */
	public static void post(Context context, String url, String entityStr, HttpResponseHandler handler,
			String hintContent) {
		try {
			// If encoding fails, the caller's onFailure is called directly, before any wrapper or
			// dialog exists, so no toast is shown.
			HttpEntity entity = new StringEntity(entityStr, "UTF-8");
			MyHttpResponseHandler myHandler = new MyHttpResponseHandler(context, hintContent, handler);
			asyncHttpClient.post(context, url, entity, "application/json;charset=UTF-8", myHandler);
		} catch (UnsupportedEncodingException e) {
			handler.onFailure(e);
			e.printStackTrace();
		}
	}

	public static void get(Context context, String url, HttpResponseHandler handler) {
		get(context, url, handler, null);
	}

	/**
	 * 发起一次get Http请求
	 * 
	 * @param context
	 * @param url
	 * @param handler
	 * @param hintContent
	 *            请求时的提示信息（若为null则不显示对话框）
	 */
	public static void get(Context context, String url, HttpResponseHandler handler, String hintContent) {
		asyncHttpClient.get(context, url, new MyHttpResponseHandler(context, hintContent, handler));
	}

	private static class MyHttpResponseHandler extends AsyncHttpResponseHandler {

		Context context;
		Dialog hintDialog;
		HttpResponseHandler handler;

		public MyHttpResponseHandler(Context context, String hintContent, HttpResponseHandler handler) {
			this.context = context;
			this.handler = handler;
			if (hintContent != null) {
				hintDialog = new LoadingDialog(context, hintContent);
				hintDialog.show();
			}
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// Empty content, null or the literal text null all reach the caller as a FailException
			// whose message is "null".
			if (content == null || content.equals("null") || TextUtils.isEmpty(content)) {
				onFailure(new FailException("null"));
				return;
			}
			try {
				JSONObject object = new JSONObject(content);
				String stateStr = object.optString("State");
				// Example: {"State":"true"} goes to onSuccess; {"State":"false","Message":"x"}
				// fails with message x; a missing State reads as "" and also fails.
				if (Common.TRUE.equals(stateStr)) {
					if (hintDialog != null) {
						hintDialog.dismiss();
					}
					// The caller's onSuccess runs inside this try, so an exception it throws is
					// handed to onFailure as well.
					handler.onSuccess(content);
				} else {
					String msg = object.getString(Common.UPDATE_MESSAGE);
					onFailure(new FailException(msg));
				}
			} catch (Exception e) {
				onFailure(e);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			Log.e(error);
			String toastContent = null;
			// Only these two types get a toast; business failures and parse errors leave the
			// message to the caller.
			if (error instanceof UnknownHostException) {
				toastContent = "请检查您的网络是否正常";
			} else if (error instanceof SocketTimeoutException) {
				toastContent = "网络连接超时，请稍后再试";
			}
			if (toastContent != null) {
				Toast.makeText(context, toastContent, Toast.LENGTH_LONG).show();
			}
			if (hintDialog != null) {
				hintDialog.dismiss();
			}
			handler.onFailure(error);
		}
	}

	/**
	 * 业务逻辑失败异常
	 * 
	 */
	public static class FailException extends Exception {
		private static final long serialVersionUID = 1L;

		public FailException(String msg) {
			super(msg);
		}
	}

	public static boolean hasShowErrorToast(Throwable error) {
		return error instanceof UnknownHostException || error instanceof SocketTimeoutException;
	}
}
