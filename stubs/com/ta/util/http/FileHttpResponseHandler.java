/*
 * Replacement of ThinkAndroid's com.ta.util.http.FileHttpResponseHandler (library not served by
 * any registry): the callbacks of an AsyncHttpClient.download into a local file.
 */
package com.ta.util.http;

/**
 * 文件下载回调：下载内容写入构造时给出的路径，进度、成功、失败都在主线程调用。
 */
public class FileHttpResponseHandler extends AsyncHttpResponseHandler {

	private final String path;

	private volatile boolean interrupt;

	public FileHttpResponseHandler(String path) {
		this.path = path;
	}

	String getPath() {
		return path;
	}

	/**
	 * 设为true时正在进行的下载停止，并以onFailure结束
	 */
	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	boolean isInterrupt() {
		return interrupt;
	}

	/**
	 * 下载进度
	 * 
	 * @param totalSize
	 *            文件总字节数（未知时为-1）
	 * @param currentSize
	 *            已下载字节数
	 * @param speed
	 *            平均速度，字节/秒
	 */
	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	/**
	 * 下载完成，binaryData 为已写入文件的全部内容
	 */
	public void onSuccess(byte[] binaryData) {
	}
}
