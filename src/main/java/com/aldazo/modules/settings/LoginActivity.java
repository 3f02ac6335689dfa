/*
 * Signs a user in by posting the typed name and password as JSON to the login URL. On success the
 * name is saved under useraccount in the setting_tag preferences, the entry FeedbackActivity
 * reads, and the screen closes with RESULT_OK. The register button opens RegisterActivity for a
 * result, and a RESULT_OK from it also closes this screen with RESULT_OK. Empty fields and a
 * missing network are reported with toasts before any request is made.
 */
package com.aldazo.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetURL;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ToastUtils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private EditText			mUsernameEd;
	private EditText			mPasswordEd;

	private SharedPreferences	mSharePreferences;
	/**
	 * Created once in init and used by the success callback to save the account; commit writes the
	 * change synchronously.
	 */
	private SharedPreferences.Editor	mEditor;

	private Button				mLoginBtn;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme();
		setContentView(R.layout.aldazo_module_account_login);
		setTitle(getString(R.string.title_login));
		init();
	}
	
	public void init()
	{
		mSharePreferences = this.getSharedPreferences("setting_tag", Activity.MODE_PRIVATE);
		mEditor = mSharePreferences.edit();
		mUsernameEd = (EditText)findViewById(R.id.login_username);
		mPasswordEd = (EditText)findViewById(R.id.login_password);		
		mLoginBtn = (Button)findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(new MyOnClickListener());
		findViewById(R.id.register_btn).setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * Removes focus from both fields and hides the soft keyboard.
	 */
	public void CloseKeyBoard()
	{
		mUsernameEd.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mUsernameEd.getWindowToken(), 0);
    	
    	mPasswordEd.clearFocus();
    	InputMethodManager passwordImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	passwordImm.hideSoftInputFromWindow(mUsernameEd.getWindowToken(), 0);
	}
	
	private void login()
	{
		// JSONObject.quote escapes and quotes each value, so name ann and password p1 produce
		// {"UserName":"ann","UserPwd":"p1"}.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"UserName\":");
		buffer.append(JSONObject.quote(mUsernameEd.getText().toString()) +",");
		buffer.append("\"UserPwd\":");
		buffer.append(JSONObject.quote(mPasswordEd.getText().toString()));
		buffer.append("}");
		HttpUtil.post(this, NetURL.getLogin(), buffer.toString(),
				new HttpResponseHandler(){

					@Override
					public void onSuccess(String content) throws Exception {
						
						// The name is read from the field at the moment the reply arrives.
						mEditor.putString("useraccount", 
								mUsernameEd.getText().toString());
						mEditor.commit();
						
						Intent backIntent = new Intent();
						// The result is set before finish so the caller receives RESULT_OK with an
						// empty intent.
						setResult(Activity.RESULT_OK, backIntent);
						finish();
						ToastUtils.showToast(LoginActivity.this, R.string.login_success);
					}
					
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						if (!HttpUtil.hasShowErrorToast(error)) {
							// The error's message is shown when it is not empty; otherwise the
							// generic login_fail string is shown.
							String errorStr = error.getMessage();
							if (!TextUtils.isEmpty(errorStr)) {
								ToastUtils.showToast(LoginActivity.this, errorStr);
							} else {
								ToastUtils.showToast(LoginActivity.this, R.string.login_fail);
							}
						}
					}
					
				});
	}
	
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn:
				Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
				// Uses request code 0; onActivityResult checks only the result code, not the
				// request code.
				startActivityForResult(registerIntent, 0);
				break;
			case R.id.login_btn:
				
				Log.e("tag", "usernameEd:" + mUsernameEd.getText().toString());
				// Both fields must be non-empty before the network is checked.
				if (!TextUtils.isEmpty(mUsernameEd.getText().toString()) && !TextUtils.isEmpty(mPasswordEd.getText().toString())) {
					if (NetWorkUtil.checkNetWork(LoginActivity.this)) {
						CloseKeyBoard();
						login();
					} else {
						ToastUtils.showToast(LoginActivity.this, R.string.network_fail);
					}
				} else {
					ToastUtils.showToast(LoginActivity.this, "邮箱或者密码没有填写！");
				}
				
				
				break;
			}
		}
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancelled registration, leaves the login screen open.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
}
