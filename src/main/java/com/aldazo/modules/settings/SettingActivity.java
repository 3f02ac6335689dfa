/*
 * Shows and stores user settings in the "setting_tag" preferences: account, font size, night mode,
 * 2G/3G and push switches. onCreate loads the saved values into fields before choosing the theme
 * and building the view, so the switches start in their saved state, and each change is written
 * back at once with commit. The account row is refreshed on resume and whenever a RESULT_OK result
 * arrives. The offline download walks the headline entry plus each displayed category, fetching a
 * top URL and then a list URL for each, and starts every next request from the previous response
 * callback, so requests run one at a time.
 */
package com.aldazo.modules.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aldazo.dao.CategoryInfoDao;
import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.model.CategoryItemInfo;
import com.aldazo.modules.settings.update.UpdateDialog;
import com.aldazo.modules.settings.update.VersionUpdate;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.DataCleanManager;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.ParserUtil;
import com.aldazo.utils.ToastUtils;
import com.aldazo.view.FontDialog;
import com.aldazo.view.SwitchButton;

import java.util.ArrayList;
import java.util.LinkedList;

import net.tsz.afinal.FinalBitmap;

public class SettingActivity extends BaseActivity {
	private Button mAccountBtn;
	private Button mDelAccountBtn;
	private Button mOutlineBtn;
	private Button mAboutUsBtn;
	private Button mCheckVersionBtn;
	private Button mFeebbackBtn;
	private SwitchButton mNightBtn;
	private SwitchButton mNetBtn;
	private SwitchButton mPushBtn;
	private TextView mFontText;
	private String mAccount;
	private String mFontSize;
	private boolean mNightTag;
	private boolean mNetworkTag;
	private boolean mPushTag;
	private SharedPreferences mSharePreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Used to start LoginActivity; onActivityResult checks only resultCode, not this code.
	 */
	private int REQUEST_CODE = 100;
	/**
	 * The headline entry is always first in the offline list and uses fixed headline URLs, so its
	 * id is never parsed as a number.
	 */
	private String mHeadlineName = "头条";
	private String mHeadlineId = "10101010";
	/**
	 * Set once the night switch is toggled; onBack turns it into the "changeTheme" extra.
	 */
	private boolean mHadBeenChangeTheTheme = false;
	private CategoryInfoDao mCategoryInfoDao;
	/**
	 * Built by initDownLoad; index i here matches entry i in urlList.
	 */
	private LinkedList<CategoryItemInfo> mCateItemIsCheckedList = null;
	private ArrayList<String[]> urlList;
	String[] outlineUrl = null;
	String[] categoryId = new String[100];
	private String mCategoryId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharePreferences = getSharedPreferences("setting_tag", MODE_PRIVATE);
		mEditor = mSharePreferences.edit();
		// Must run before the theme is chosen, since mNightTag is read right after, and setTheme
		// must precede setContentView in initView.
		getTheSettingState();
		if (mNightTag) {
			setTheme(R.style.BrowserThemeNight);
		} else {
			setTheme(R.style.BrowserThemeDefault);
		}
		initView();
		VersionUpdate.checkUpdate(this, false, new VersionUpdate.Listener() {
			@Override
			public void onSuccess() {
				// Puts the update hint drawable on the right side of the check-version button.
				mCheckVersionBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.version_update_hint, 0);
			}
		});
	}

	/**
	 * Rebuilds the whole layout and finds every view again, so it is safe to call again after a
	 * theme change; every listener is attached to the new views.
	 */
	public void initView() {
		setContentView(R.layout.aldazo_module_setting);
		setTitle(getString(R.string.title_settings));
		mCategoryInfoDao = new CategoryInfoDao(SettingActivity.this);
		mAccountBtn = (Button) findViewById(R.id.set_accountbtn);
		mDelAccountBtn = (Button) findViewById(R.id.set_delaccountbtn);
		mOutlineBtn = (Button) findViewById(R.id.set_outlinebtn);
		mOutlineBtn.setOnClickListener(new MyOnClickListener());
		mAboutUsBtn = (Button) findViewById(R.id.set_aboutbtn);
		mCheckVersionBtn = (Button) findViewById(R.id.set_checkversion);
		mCheckVersionBtn.setOnClickListener(new MyOnClickListener());
		mFeebbackBtn = (Button) findViewById(R.id.set_feebback);
		initReadingSettings();
		mAccountBtn.setOnClickListener(new MyOnClickListener());
		mDelAccountBtn.setOnClickListener(new MyOnClickListener());
		mAboutUsBtn.setOnClickListener(new MyOnClickListener());
		mFeebbackBtn.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateAccount();
	}

	private void updateAccount() {
		// Buttons are looked up again because initView may have replaced the layout. An empty
		// account shows the login/register text and hides delete; a non-empty one shows the
		// account and disables the button.
		mAccountBtn = (Button) findViewById(R.id.set_accountbtn);
		mDelAccountBtn = (Button) findViewById(R.id.set_delaccountbtn);
		if (!TextUtils.isEmpty(mAccount)) {
			mAccountBtn.setText("我的账户: " + mAccount);
			mAccountBtn.setEnabled(false);
			mDelAccountBtn.setVisibility(View.VISIBLE);
		} else {
			mAccountBtn.setText("登录/注册");
			mAccountBtn.setEnabled(true);
			mDelAccountBtn.setVisibility(View.GONE);
		}
	}

	private void initReadingSettings() {
		mFontText = (TextView) findViewById(R.id.set_font_text);
		System.out.println("the fonsize " + mFontSize);
		// Only "小" and "大" change the label; the default "中" or any other value leaves the
		// layout's own text.
		if (!TextUtils.isEmpty(mFontSize) && mFontSize.equals("小")) {
			mFontText.setText("小");
		} else if (!TextUtils.isEmpty(mFontSize) && mFontSize.equals("大")) {
			mFontText.setText("大");
		}
		findViewById(R.id.set_font_layout).setOnClickListener(
				new MyOnClickListener());
		mNightBtn = (SwitchButton) findViewById(R.id.set_nightbtn);
		// Each switch is set before its listener is attached, so restoring saved state does not
		// fire the handler and write preferences again.
		mNightBtn.setChecked(mNightTag);
		mNightBtn.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		findViewById(R.id.set_night_layout).setOnClickListener(
				new MyOnClickListener());
		mNetBtn = (SwitchButton) findViewById(R.id.set_2g3gbtn);
		mNetBtn.setChecked(mNetworkTag);
		mNetBtn.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		findViewById(R.id.set_2g3g_layout).setOnClickListener(
				new MyOnClickListener());
		mPushBtn = (SwitchButton) findViewById(R.id.set_messagepushbtn);
		mPushBtn.setChecked(mPushTag);
		mPushBtn.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		findViewById(R.id.set_messagepush_layout).setOnClickListener(
				new MyOnClickListener());
		findViewById(R.id.set_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cleanCache();
				// cleanCache returns nothing, so this toast shows whenever it returns without
				// throwing.
				ToastUtils.showToast(SettingActivity.this, "清除成功");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK result reloads the account from preferences, whatever the request code.
		if (resultCode == RESULT_OK) {
			mAccount = mSharePreferences.getString("useraccount", "");
			updateAccount();
		}
	}

	public void showDialog(String[] fontSizeArray) {
		// The dialog gets the current size; the chosen size is kept in mFontSize, saved under
		// "size" and shown in the label.
		new FontDialog(this, fontSizeArray, mFontSize, new FontDialog.OnItemClickListener() {
			@Override
			public void onItemClick(String fontSize) {
				mFontSize = fontSize;
				mEditor.putString("size", fontSize);
				mEditor.commit();
				mFontText.setText(fontSize);
			}
		}).show();
	}

	@Override
	public void onBack(View view) {
		Intent intent = new Intent();
		if (mHadBeenChangeTheTheme) {
			System.out.println("change yet");
			if (mNightTag) {
				intent.putExtra("changeTheme", "night");
			} else {
				intent.putExtra("changeTheme", "default");
			}
		} else {
			intent.putExtra("changeTheme", "no");
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	public void getTheSettingState() {
		mAccount = mSharePreferences.getString("useraccount", "");
		// Defaults: size "中", all switches off, and an empty account, which the code treats as
		// logged out.
		mFontSize = mSharePreferences.getString("size", "中");
		mNightTag = mSharePreferences.getBoolean("night_tag", false);
		mNetworkTag = mSharePreferences.getBoolean("net_work_tag", false);
		mPushTag = mSharePreferences.getBoolean("push_tag", false);
	}

	private class MyOnCheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			// Toggling night mode rebuilds the whole layout with the new theme; initView
			// re-creates the switches from the m*Tag fields, so mNightTag is set first.
			case R.id.set_nightbtn:
				mHadBeenChangeTheTheme = true;
				mNightTag = mNightBtn.isChecked();
				mEditor.putBoolean("night_tag", mNightBtn.isChecked());
				mEditor.commit();
				if (mNightTag) {
					setTheme(R.style.BrowserThemeNight);
				} else {
					setTheme(R.style.BrowserThemeDefault);
				}
				initView();
				// The fresh layout shows the layout's default account text, so the account row is
				// restored here.
				updateAccount();
				break;
			case R.id.set_2g3gbtn:
				mNetworkTag = mNetBtn.isChecked();
				mEditor.putBoolean("net_work_tag", mNetBtn.isChecked());
				mEditor.commit();
				break;
			case R.id.set_messagepushbtn:
				mPushTag = mPushBtn.isChecked();
				mEditor.putBoolean("push_tag", mPushBtn.isChecked());
				mEditor.commit();
				break;
			}
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_font_layout:
				String[] fontSizeArray = new String[] { "小", "中", "大" };
				showDialog(fontSizeArray);
				break;
			case R.id.set_night_layout:
				// Tapping a row flips its switch, which fires MyOnCheckedChangeListener, where the
				// value is saved.
				mNightBtn.setChecked(!mNightBtn.isChecked());
				break;
			case R.id.set_2g3g_layout:
				mNetBtn.setChecked(!mNetBtn.isChecked());
				break;
			case R.id.set_messagepush_layout:
				mPushBtn.setChecked(!mPushBtn.isChecked());
				break;
			case R.id.set_outlinebtn:
				initDownLoad();
				break;
			case R.id.set_aboutbtn:
				Intent intent2 = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(intent2);
				break;
		    case R.id.set_checkversion:
			    new UpdateDialog(SettingActivity.this).show();
			    break;
			case R.id.set_feebback:
				Intent intent3 = new Intent(SettingActivity.this,
						FeedbackActivity.class);
				startActivity(intent3);
				break;
			case R.id.set_accountbtn:
				Intent intent = new Intent(SettingActivity.this,
						LoginActivity.class);
				// The result comes back in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE);
				break;
			case R.id.set_delaccountbtn:
				// An empty "useraccount" is read as logged out by getTheSettingState and
				// onActivityResult.
				mEditor.putString("useraccount", "");
				mEditor.commit();
				mAccount = "";
				updateAccount();
				mDelAccountBtn.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * FinalBitmap is pointed at the app cache directory before its disk cache is cleared, then
	 * DataCleanManager cleans the same directory.
	 */
	public void cleanCache() {
		FinalBitmap fb = FinalBitmap.create(this);
		fb.configDiskCachePath(CommonUtil.getCacheDir(this));
		fb.clearDiskCache();
		DataCleanManager.cleanApplicationData(SettingActivity.this, CommonUtil.getCacheDir(this));
	}

	/**
	 * Example: if the DAO returns three categories and two have display "1", the list holds the
	 * headline plus those two, giving three URL pairs. Only a display value of exactly "1" is
	 * included, and Integer.valueOf throws NumberFormatException on a non-numeric category id.
	 */
	public void initDownLoad() {
		LinkedList<CategoryItemInfo> tempList = mCategoryInfoDao.getAll();
		mCateItemIsCheckedList = new LinkedList<CategoryItemInfo>();
		CategoryItemInfo headlineItem = new CategoryItemInfo();
		headlineItem.setName(mHeadlineName);
		headlineItem.setId(mHeadlineId);
		mCateItemIsCheckedList.add(headlineItem);
		for (CategoryItemInfo itemInfo : tempList) {
			if (itemInfo.getDisplay().equals("1")) {
				mCateItemIsCheckedList.add(itemInfo);
			}
		}
		outlineUrl = new String[mCateItemIsCheckedList.size()];
		urlList = new ArrayList<String[]>();
		for (int i = 0; i < mCateItemIsCheckedList.size(); i++) {
			String[] urls = null;
			if (i == 0) {
				urls = new String[] { NetURL.getHomeHeadlineTopOffline(),
						NetURL.getHomeHeadlineListOffline() };
				urlList.add(urls);
			} else {
				mCategoryId = mCateItemIsCheckedList.get(i).getId();
				Log.i("tag", "mCategoryId:" + mCategoryId);
				urls = new String[] {
						NetURL.getChannelTopOffline(Integer
								.valueOf(mCategoryId)),
						NetURL.getChannelListOffline(
								Integer.valueOf(mCategoryId), 1) };
				urlList.add(urls);
			}
		}
		ToastUtils.showToast(SettingActivity.this, "离线数据开始下载");
		startDownload(0, true);
	}

	/**
	 * isTop picks urls[0], the top feed, or urls[1], the list feed; each call sends one GET, and
	 * the next starts only from its callback.
	 */
	private void startDownload(final int index, final boolean isTop) {
		String[] urls = urlList.get(index);
		String url;
		if (isTop) {
			url = urls[0];
		} else {
			url = urls[1];
		}
		Log.i("tag", "url:" + url);
		HttpUtil.get(SettingActivity.this, url, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				String categoryId = mCateItemIsCheckedList.get(index).getId();
				// The content is saved under the category id at the same index, with the isTop
				// flag telling the parser which feed it is.
				ParserUtil.getAndSaveChannelList(SettingActivity.this, isTop,
						true, categoryId, content);
				downloadNext(index, isTop);
			}

			@Override
			public void onFailure(Throwable error) {
				// If HttpUtil has already shown an error toast, downloadNext is not called and the
				// chain stops at this item.
				if (!HttpUtil.hasShowErrorToast(error)) {
					// Only list failures get a per-channel toast; a failed top feed moves on
					// quietly to the list feed.
					if (!isTop) {
						String toastStr = mCateItemIsCheckedList.get(index)
								.getName() + "频道获取失败";
						ToastUtils.showToast(SettingActivity.this, toastStr);
					}
					downloadNext(index, isTop);
				}
			}

			// Order per channel is top then list. With three entries: (0, top), (0, list), (1,
			// top), (1, list), (2, top), (2, list), then the final toast.
			private void downloadNext(final int index, final boolean isTop) {
				if (isTop) {
					startDownload(index, false);
				} else {
					String toastStr = mCateItemIsCheckedList.get(index)
							.getName() + "频道下载完成";
					ToastUtils.showToast(SettingActivity.this, toastStr);
					if (index + 1 < urlList.size()) {
						startDownload(index + 1, true);
					} else {
						// The final toast is delayed by 1000 ms after the last channel's
						// completion toast.
						new Handler().postDelayed(new Runnable(){   
							public void run() {   
								ToastUtils.showToast(SettingActivity.this, "离线数据全部下载完毕");
							}   
						}, 1000);  
					}
				}
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBack so the "changeTheme" result is set before finishing;
		// every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack(null);
			return false;
		}
		return false;
	}
}
