/*
 * Shows the app's module screens inside one window. A SlidingMenu holds a left menu list and a
 * center view, and the center body shows the decor view of a module activity run through the
 * LocalActivityManager. Picking a left item swaps the body to the module class at that index. The
 * right button opens settings for a result, and a returned theme change re-inflates the whole
 * layout through init. The theme must be set before setContentView, and init must follow
 * setContentView because it looks up views in the new layout.
 */
package com.aldazo.main;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.aldazo.adapter.LeftViewAdapter;
import com.aldazo.modules.collect.FavoriteActivity;
import com.aldazo.modules.news.NewsMainActivity;
import com.aldazo.modules.search.SearchActivity;
import com.aldazo.modules.settings.SettingActivity;
import com.aldazo.modules.subject.SubjectActivity;
import com.aldazo.modules.wbb.WBBActivity;

/**
 * 主页面
 * 
 */
@SuppressLint("CommitPrefEdits")
public class MainActivity extends ActivityGroup {

	public static final String TAG = "MainActivity";
	private SharedPreferences mSharePreferences;
	/**
	 * Lets onActivityResult pick out the settings result and ignore any other result.
	 */
	private final int REQUEST_CODE = 10001;
	/**
	 * Becomes true after the first theme change returned from settings and is never reset.
	 */
	private boolean mHasChangeTheme = false;

	/**
	 * Static, so it points at the menu of the latest instance set up; each call to init replaces
	 * it.
	 */
	public static SlidingMenu mSlidingMenu;
	Button mLeftBtn;
	private ViewGroup mCenterView;
	private ViewGroup mLeftView;
	private LeftViewAdapter mLeftAdapter;
	private LinearLayout mBodyView;
	private TextView mCenterTitle;
	private String[] mContentTitles;
	private View mDecorView;
	private LayoutParams mParam;

	public static MainActivity mMainActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSharePreferences = getSharedPreferences("setting_tag",
				Context.MODE_PRIVATE);
		setTheme();
		setContentView(R.layout.home);
		mMainActivity = this;
		init(mHasChangeTheme);
	}

	private void setTheme() {
		boolean isNight = mSharePreferences.getBoolean("night_tag", false);
		if (isNight) {
			setTheme(R.style.BrowserThemeNight);
		} else {
			setTheme(R.style.BrowserThemeDefault);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			// The layout is rebuilt only when the extra is exactly "default" or "night". A null
			// intent, a missing extra or any other value leaves the screen as it is.
			if (data != null
					&& !TextUtils.isEmpty(data.getStringExtra("changeTheme"))
					&& (data.getStringExtra("changeTheme").equals("default") || data
							.getStringExtra("changeTheme").equals("night"))) {
				// The theme is applied before setContentView so the re-inflated layout uses it.
				// init then rebuilds the menu and shows the first module, and refreshTheTheme
				// restarts the news module in the body.
				setTheme();
				mHasChangeTheme = true;
				setContentView(R.layout.home);
				init(mHasChangeTheme);
				refreshTheTheme();
			}
		}
	}

	public void setSlidingMenu() {
		// Requires the home layout to be set already, because the menu is found by id in it.
		mSlidingMenu = (SlidingMenu) this.findViewById(R.id.slidingMenu);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0F);
		mSlidingMenu.setScrollbarFadingEnabled(false);
	}

	public void init(boolean isThemeChange) {
		mContentTitles = getResources().getStringArray(R.array.content_titles);
		this.setSlidingMenu();
		mLeftView = (ViewGroup) getLayoutInflater().inflate(R.layout.left_v,
				null);
		mCenterView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.center_v, null);
		mSlidingMenu.setContent(mCenterView);
		mSlidingMenu.setMenu(mLeftView);

		mBodyView = (LinearLayout) mCenterView.findViewById(R.id.body);

		Button rightBtn = (Button) mCenterView.findViewById(R.id.ivRight);
		rightBtn.setBackgroundResource(R.drawable.right);
		mLeftBtn = (Button) mCenterView.findViewById(R.id.ivLeft);
		mLeftBtn.setBackgroundResource(R.drawable.leftnews);
		rightBtn.setOnClickListener(new MyOnClickListener());
		mLeftBtn.setOnClickListener(new MyOnClickListener());

		// Looked up on the window, not in mCenterView; it is found there because setContent has
		// already attached mCenterView, which holds the center_title view.
		mCenterTitle = (TextView) this.findViewById(R.id.center_title);
		// Needs mCenterTitle and mBodyView set above. It shows the first module, which matches the
		// adapter selection that initLeftView sets to 0.
		changeCenterLayout(0);
		initLeftView();
	}

	/**
	 * init left view
	 */
	private void initLeftView() {
		ListView leftLv = (ListView) mLeftView.findViewById(R.id.lvLeft);
		// The same night flag picks the list selector and is passed to the adapter, so both follow
		// one mode.
		boolean is_night = mSharePreferences.getBoolean("night_tag", false);
		if (is_night) {
			leftLv.setSelector(R.drawable.item_news_night_selector);
		} else {
			leftLv.setSelector(R.drawable.item_news_day_selector);
		}
		leftLv.setOnItemClickListener(new OnLeftItemClickListener());
		mLeftAdapter = new LeftViewAdapter(this,is_night);
		mLeftAdapter.setSelectedPosition(0);
		leftLv.setAdapter(mLeftAdapter);
	}

	public void refreshTheTheme() {
		// Clears the body and starts the news module under the id "Module2", an id separate from
		// the one changeCenterLayout uses. Its view is added without the full-size layout params
		// that changeCenterLayout sets.
		mBodyView.removeAllViews();
		mDecorView = null;
		Intent the_intent = new Intent(MainActivity.this,
				NewsMainActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mBodyView.addView(getLocalActivityManager().startActivity("Module2",
				the_intent).getDecorView());
	}

	/**
	 * change the center view to the module at the given position
	 */
	private void changeCenterLayout(int postion) {
		mLeftBtn.setBackgroundResource(R.drawable.leftnews);
		// The position indexes both mContentTitles and mClasses, so the title array and the class
		// array must list the modules in the same order. With five classes, any position of 5 or
		// more throws.
		mCenterTitle.setText(mContentTitles[postion]);
		mSlidingMenu.showContent();
		mBodyView.removeAllViews();
		Intent intent = new Intent(this, mClasses[postion]);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mDecorView = getLocalActivityManager().startActivity(
				"NewsModuleActivity", intent).getDecorView();
		mParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mDecorView.setLayoutParams(mParam);
		mBodyView.addView(mDecorView);
	}

	/**
	 * Time of the last back press that showed the exit prompt; it stays 0 until the first such
	 * press.
	 */
	private long mFirstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandle = false;
		// mLeftAdapter is null only before initLeftView has run; until then the key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mLeftAdapter != null) {
			int currentPos = mLeftAdapter.getSelectedPosition();
			// On the first module, or with the menu open, back needs two presses within 2000 ms to
			// finish. A press at 10000 ms prompts, one at 11500 ms finishes, and one at 12500 ms
			// prompts again. On any other module, back opens the menu.
			if (mSlidingMenu.isMenuShowing() || currentPos == 0) {
				long secondTime = System.currentTimeMillis();
				if (secondTime - mFirstTime > 2000) {
					Toast.makeText(this, "再按一次退出程序",
							Toast.LENGTH_SHORT).show();
					mFirstTime = secondTime;
				} else {
					this.finish();
				}

			} else {
				mSlidingMenu.showMenu();
			}
			isHandle = true;
		} else {
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}

	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivLeft:
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showMenu();
				}
				break;
			case R.id.ivRight:
				Intent intent = new Intent(MainActivity.this,
						SettingActivity.class);
				startActivityForResult(intent, REQUEST_CODE);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * activities shown in the center view, by left menu position
	 */
	private Class<?>[] mClasses = { NewsMainActivity.class,
			SubjectActivity.class, WBBActivity.class, FavoriteActivity.class,
			SearchActivity.class};

	class OnLeftItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int postion, long id) {
			// The selection is stored and the list redrawn before the body switches, so the
			// highlighted row follows the tap. The list position is used directly as the module
			// index.
			mLeftAdapter.setSelectedPosition(postion);
			mLeftAdapter.notifyDataSetChanged();
			changeCenterLayout(postion);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	
}
