/*
 * Replacement of ThinkAndroid's com.ta.util.http.AsyncHttpClient (library not served by any
 * registry): HttpURLConnection requests on background threads, callbacks on the main thread.
 * HttpURLConnection honours the JVM proxy settings (-Dhttp.proxyHost / -Dhttp.proxyPort).
 */
package com.ta.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 异步Http客户端：请求在线程池中执行，回调投递到主线程。
 */
public class AsyncHttpClient {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncHttpClient");
			t.setDaemon(true);
			return t;
		}
	});

	/** 进度回调的最小间隔（毫秒） */
	private static final long PROGRESS_INTERVAL = 200;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	private volatile int timeout = 10 * 1000;

	/**
	 * 添加每次请求都带的报头
	 */
	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	/**
	 * 连接与读取超时（毫秒）
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The context is not used, so requests cannot be grouped or cancelled by context, as the
	 * library allows with cancelRequests.
	 */
	public void get(Context context, final String url, final AsyncHttpResponseHandler handler) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				request(url, null, null, handler);
			}
		});
	}

	public void post(Context context, final String url, final HttpEntity entity, final String contentType,
			final AsyncHttpResponseHandler handler) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				request(url, entity, contentType, handler);
			}
		});
	}

	/**
	 * 下载文件到handler的路径，期间在主线程报告进度
	 */
	public void download(final String url, final FileHttpResponseHandler handler) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					try {
						checkStatus(conn, url);
						final long total = conn.getContentLengthLong();
						File file = new File(handler.getPath());
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						long start = System.currentTimeMillis();
						long lastReport = 0;
						long current = 0;
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) {
								if (handler.isInterrupt()) {
									throw new InterruptedIOException("download interrupted: " + url);
								}
								out.write(buf, 0, n);
								current += n;
								long now = System.currentTimeMillis();
								if (now - lastReport >= PROGRESS_INTERVAL) {
									lastReport = now;
									postProgress(handler, total, current, start);
								}
							}
						} finally {
							out.close();
							in.close();
						}
						postProgress(handler, total, current, start);
						final byte[] data = Files.readAllBytes(file.toPath());
						post(new Runnable() {
							public void run() {
								handler.onSuccess(data);
							}
						});
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					postFailure(handler, e);
				}
			}
		});
	}

	private void request(String url, HttpEntity entity, String contentType, final AsyncHttpResponseHandler handler) {
		try {
			HttpURLConnection conn = open(url);
			try {
				if (entity != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					Header entityType = entity.getContentType();
					if (contentType != null) {
						conn.setRequestProperty("Content-Type", contentType);
					} else if (entityType != null) {
						conn.setRequestProperty("Content-Type", entityType.getValue());
					}
					OutputStream out = conn.getOutputStream();
					try {
						entity.writeTo(out);
					} finally {
						out.close();
					}
				}
				checkStatus(conn, url);
				InputStream in = conn.getInputStream();
				byte[] bytes;
				try {
					bytes = in.readAllBytes();
				} finally {
					in.close();
				}
				final String content = new String(bytes, charsetOf(conn.getContentType()));
				post(new Runnable() {
					public void run() {
						handler.onSuccess(content);
					}
				});
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			postFailure(handler, e);
		}
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		synchronized (headers) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	private static void checkStatus(HttpURLConnection conn, String url) throws IOException {
		int status = conn.getResponseCode();
		if (status < 200 || status >= 300) {
			throw new IOException("HTTP " + status + " " + conn.getResponseMessage() + ": " + url);
		}
	}

	/** Content-Type 中的 charset，缺省 UTF-8 */
	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (RuntimeException e) {
						break;
					}
				}
			}
		}
		return Charset.forName("UTF-8");
	}

	private static void postProgress(final FileHttpResponseHandler handler, final long total, final long current,
			long start) {
		long elapsed = Math.max(1, System.currentTimeMillis() - start);
		final long speed = current * 1000 / elapsed;
		post(new Runnable() {
			public void run() {
				handler.onProgress(total, current, speed);
			}
		});
	}

	private static void postFailure(final AsyncHttpResponseHandler handler, final Throwable error) {
		post(new Runnable() {
			public void run() {
				handler.onFailure(error);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
