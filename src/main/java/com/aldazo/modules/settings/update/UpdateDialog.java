/*
 * Dialog that either shows an update prompt directly or first asks the server whether a newer
 * version exists. With a non-empty URL from the constructor it goes straight to update; otherwise
 * checkUpdate posts the installed versionCode and, from the reply, shows either the latest-version
 * section or the update prompt. The layout holds three sections whose visibility is switched
 * between these states. The update button passes the URL to DownloadService through its static
 * field and starts that service.
 */
package com.aldazo.modules.settings.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.aldazo.main.R;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;

import org.json.JSONObject;

public class UpdateDialog extends AlertDialog {
	
	public interface OnItemClickListener {
		void onItemClick(String item);
	}
	
	private View mView;
	
	private String mMessage;
	
	private String mAppURL;
	
	/**
	 * Leaves mAppURL null, so onCreate takes the server-check path.
	 */
	public UpdateDialog(Context context) {
		super(context);
	}
	
	public UpdateDialog(Context context, String message, String appURL) {
		super(context);
		mMessage = message;
		mAppURL = appURL;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mView = LayoutInflater.from(getContext()).inflate(
				R.layout.update_check_dialog, null);
		setContentView(mView);
		
		setCanceledOnTouchOutside(true);
		
		// A null or empty URL selects the check mode.
		if (mAppURL != null && !"".equals(mAppURL)) {
			update(mMessage, mAppURL);
		} else {
			checkUpdate();
		}
	}
	
	/*
	 * 检测更新
	 */
	private void checkUpdate() {
		
		try {
			// %d is filled with versionCode but sits inside quotes, so version 42 is sent as
			// {"version":"42"}.
			String json = "{\"version\":\"%d\"}";

			Context context = getContext();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			
			json = String.format(json, info.versionCode);
			
			HttpUtil.post(context, NetURL.getVersionUpdate(), json,
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							try {
								JSONObject data = new JSONObject(content);
								JSONObject value = data.getJSONObject("Value");
								// The server text carries literal backslash-n pairs; replace turns
								// each into a real line break.
								String message = value.getString("info")
										.replace("\\n", "\n");
								int state = value.getInt("State");
								// State 0 shows the update prompt with appUrl; any other value
								// switches to the latest-version section.
								if (state == 0) {
									String appURL = value.getString("appUrl");
									update(message, appURL);
								} else {
									mView.findViewById(
											R.id.check_version_layout)
											.setVisibility(View.GONE);
									mView.findViewById(
											R.id.lastest_version_layout)
											.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parse errors go through onFailure so the dialog is dismissed
								// just as for a network error.
								onFailure(e);
							}
						}

						@Override
						public void onFailure(Throwable e) {
							super.onFailure(e);
							// Any request failure closes the dialog.
							dismiss();
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 更新
	 */
	protected void update(String message, final String appURL) {
		// Hides both the checking and latest-version sections so that only the update message
		// section shows.
		mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
		mView.findViewById(R.id.lastest_version_layout)
				.setVisibility(View.GONE);
		mView.findViewById(R.id.update_message_dialog).setVisibility(
				View.VISIBLE);

		TextView messageText = (TextView) mView
				.findViewById(R.id.update_content);
		messageText.setText(message);

		// 点击更新
		mView.findViewById(R.id.update_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Must be set before startService, because DownloadService reads it when
						// it starts downloading.
						DownloadService.mDownloadURL = appURL;
						Context context = getContext();
						Toast.makeText(context, "正在后台下载APP,可在通知栏查看下载进度", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(context,
								DownloadService.class);
						context.startService(intent);
						dismiss();
					}
				});

		// 点击取消更新
		mView.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}
}
