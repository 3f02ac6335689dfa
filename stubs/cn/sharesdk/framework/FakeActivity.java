/*
 * Plain stand-in for ShareSDK's cn.sharesdk.framework.FakeActivity (the ShareSDK service cannot be
 * had here): a screen object shown inside FakeActivityHost, an activity this stand-in declares
 * (the manifest lists cn.sharesdk.framework.FakeActivityHost).
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 由宿主Activity承载的“页面”对象
 */
public class FakeActivity {

	/** 等待宿主取走的页面，键为Intent中EXTRA_KEY的值 */
	private static final HashMap<String, FakeActivity> WAITING = new HashMap<String, FakeActivity>();

	static final String EXTRA_KEY = "cn.sharesdk.framework.FakeActivity";

	private static int sNextKey;

	/** 承载本页面的宿主 */
	protected Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 宿主创建后调用，子类在此设置界面
	 */
	public void onCreate() {
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * 启动宿主Activity来显示本页面
	 * 
	 * @param i
	 *            附加的extras（可为null）
	 */
	public void show(Context context, Intent i) {
		String key;
		synchronized (WAITING) {
			key = String.valueOf(++sNextKey);
			WAITING.put(key, this);
		}
		Intent intent = new Intent(context, FakeActivityHost.class);
		if (i != null) {
			intent.putExtras(i);
		}
		intent.putExtra(EXTRA_KEY, key);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 宿主取走等待中的页面（只能取一次）
	 */
	static FakeActivity take(String key) {
		synchronized (WAITING) {
			return WAITING.remove(key);
		}
	}
}
