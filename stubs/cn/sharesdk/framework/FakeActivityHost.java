/*
 * Plain stand-in for the host activity of ShareSDK's FakeActivity screens (the ShareSDK service
 * cannot be had here). Declared in the manifest as cn.sharesdk.framework.FakeActivityHost.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.os.Bundle;

/**
 * 承载FakeActivity的Activity：取出FakeActivity.show交来的页面，设置宿主并调用其onCreate
 */
public class FakeActivityHost extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FakeActivity page = FakeActivity.take(getIntent().getStringExtra(FakeActivity.EXTRA_KEY));
		if (page == null) {
			// 进程重建后页面已不存在
			finish();
			return;
		}
		page.setActivity(this);
		page.onCreate();
	}
}
