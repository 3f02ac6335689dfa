/*
 * Hosts a share editor on a FakeActivity. The caller sets the target platform, the share data and,
 * optionally, dialog mode and a parent OnekeyShare; onCreate then lays out the editor filled with
 * the data's "text" value. While the user types, a TextWatcher keeps the text within 140
 * characters, turns the counter red past 80 and shows how many characters remain. The right button
 * writes the edited text back into the data map and passes it, keyed by platform, to the parent's
 * share method, and either button closes the screen. A background thread also builds a list of the
 * platforms that do not share through their own client.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.FakeActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ShareActivity extends FakeActivity implements View.OnClickListener {
	private static final int MSG_PLATFORM_LIST_GOT = 1;

	private boolean dialogMode;
	private OnekeyShare parent;
	private Platform platform;
	private HashMap<String, Object> reqData;

	private ImageButton btLeft, btRight;
	private EditText contentEditText;
	private TextView tvCounter;

	private Platform[] platformList;
	ArrayList<Platform> list;

	/**
	 * Must be called before setActivity, because that is the only place dialogMode is read.
	 */
	public void setDialogMode() {
		dialogMode = true;
	}

	public void setActivity(Activity activity) {
		super.setActivity(activity);
		// The theme and the no-title feature are applied here, before onCreate sets the content
		// view; Android accepts requestWindowFeature only before content is set.
		if (dialogMode) {
			activity.setTheme(android.R.style.Theme_Dialog);
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	public void setParent(OnekeyShare parent) {
		this.parent = parent;
	}

	public void setSharePlatform(Platform plat) {
		this.platform = plat;
	}

	public void setShareData(HashMap<String, Object> data) {
		reqData = data;
	}

	public void onCreate() {
		// Without share data there is nothing to edit, so the screen closes at once.
		if (reqData == null) {
			finish();
		} else {
			activity.setContentView(R.layout.activity_share);
			init();
			// The platform query runs off the UI thread, and platformList and list are assigned
			// from that thread.
			new Thread() {
				public void run() {
					platformList = ShareSDK
							.getPlatformList(ShareActivity.this.activity);
					if (platformList == null) {
						return;
					}
					list = new ArrayList<Platform>();
					for (Platform plat : platformList) {
						String platName = plat.getName();
						// Only platforms for which isUseClientToShare is false are kept. For
						// example, of three platforms where one shares through its client, the
						// array ends with the other two in their original order.
						if (!ShareCore.isUseClientToShare(
								ShareActivity.this.activity, platName)) {
							list.add(plat);
						}
					}
					platformList = new Platform[list.size()];
					for (int i = 0; i < platformList.length; i++) {
						platformList[i] = list.get(i);
					}
				}
			}.start();
		}
	}

	public void init() {
		tvCounter = (TextView) activity.findViewById(R.id.tvCount);
		btLeft = (ImageButton) activity.findViewById(R.id.button_left);
		btRight = (ImageButton) activity.findViewById(R.id.button_Right);
		contentEditText = (EditText) activity
				.findViewById(R.id.edtext_mycoment);
		btLeft.setOnClickListener(this);
		btRight.setOnClickListener(this);
		// A missing "text" entry leaves the editor empty.
		contentEditText.setText((CharSequence) reqData.get("text"));
		contentEditText.addTextChangedListener(textWatcher);
		settvCount();

		// The task runs once after 100 ms on the timer's own thread, toggles the soft keyboard,
		// and then cancels the timer so that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 100);
	};

	private void settvCount() {
		// Shows the characters left out of 140, so 37 typed gives 103. Text set in init before the
		// watcher is attached is not trimmed, so a longer starting text gives a negative count.
		tvCounter.setText(
				String.valueOf(140-(getInputCount())));
	}

	TextWatcher textWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = contentEditText.getSelectionStart();
			editEnd = contentEditText.getSelectionEnd();
			// The watcher is detached while the text is edited below, so s.delete does not call
			// back into this method; it is attached again at the end.
			contentEditText.removeTextChangedListener(textWatcher);
			if (calculateLength(s.toString()) > 80) {
				tvCounter.setTextColor(Color.parseColor("#ff0000"));
			} else {
				tvCounter.setTextColor(Color.parseColor("#a7a8a8"));
			}
			// Each pass drops the character before the cursor until the text fits 140. Once the
			// cursor is at 0 nothing typed is left to drop, and the rest of the text stays.
			while (calculateLength(s.toString()) > 140 && editStart > 0) {
				Toast.makeText(getContext(), "亲，超出字数哦~", Toast.LENGTH_SHORT).show();
				// With 141 characters and the cursor at 141, one pass deletes index 140, leaving
				// 140 characters and the cursor at 140. A non-empty selection is removed along
				// with the character before it.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			contentEditText.setSelection(editStart);
			contentEditText.addTextChangedListener(textWatcher);
			settvCount();
		}

	};

	/**
	 * Counts one per char, so the result equals c.length(); a character outside the basic plane
	 * counts as two.
	 */
	private long calculateLength(CharSequence c) {
		long len = 0;
		for (int i = 0; i < c.length(); i++) {
			len++;
		}
		return len;
	}

	private long getInputCount() {
		return calculateLength(contentEditText.getText().toString());
	}

	public void onClick(View v) {
		if (v == btLeft) {
			finish();
		} else if (v == btRight) {
			String data = contentEditText.getText().toString();
			// The edited text replaces the "text" entry in the caller's own map before that map is
			// handed on.
			reqData.put("text", data);
			HashMap<Platform, HashMap<String, Object>> editRes = new HashMap<Platform, HashMap<String, Object>>();
			editRes.put(platform, reqData);
			if (parent != null) {
				parent.share(editRes);
			}
			// The screen closes whether or not a parent was set.
			finish();
		} else {
			Toast.makeText(getContext(), R.string.select_one_plat_at_least,
					Toast.LENGTH_SHORT).show();
		}
	}

}
