/*
 * Serves as a FragmentActivity base that provides a window with no title bar and a theme chosen
 * from the "night_tag" flag in the "setting_tag" preferences. It also offers a title setter, a
 * finish handler for a back button, and a back-key helper that works with a SlidingMenu. A
 * subclass must call setTheme before it inflates its layout, because a theme set later does not
 * restyle views that already exist.
 */
package com.aldazo.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 基类
 * 
 */
public class BaseActivity extends FragmentActivity {
	private long mFirstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	protected void setTheme() {
		SharedPreferences sPreferences = getSharedPreferences("setting_tag",
				Context.MODE_PRIVATE);
		boolean isNight = sPreferences.getBoolean("night_tag", false);
		if (isNight) {
			setTheme(R.style.BrowserThemeNight);
		} else {
			setTheme(R.style.BrowserThemeDefault);
		}
	}

	/**
	 * Does nothing when the current layout has no view with the id title.
	 */
	protected void setTitle(String title) {
		TextView vTitle = (TextView) findViewById(R.id.title);
		if (vTitle != null)
			vTitle.setText(title);
	}

	public void onBack(View v) {
		finish();
	}

	/**
	 * Back key: shows the menu, or exits when pressed twice within two
	 * seconds while the menu is showing.
	 */
	protected boolean exit(int keyCode, KeyEvent event, SlidingMenu slidingMenu) {
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (slidingMenu.isMenuShowing()) {
				long secondTime = System.currentTimeMillis();
				// mFirstTime starts at 0, so the first press always shows the prompt. A second
				// press 1500 ms later ends the process, while one 2500 ms later prompts again.
				if (secondTime - mFirstTime > 2000) {
					Toast.makeText(this, "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					mFirstTime = secondTime;
				} else {
					System.exit(0);
				}
			} else {
				slidingMenu.showMenu();
			}

			isHandle = true;
		} else {
			// The helper handles only the back key. Any other key falls through to the default
			// handling, and that result is returned.
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}
}
