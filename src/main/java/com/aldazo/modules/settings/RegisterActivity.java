/*
 * Collects email, username, phone and password on a registration form, checks them in a fixed
 * order, and posts them as a JSON body to the registration URL. init wires the views and gives the
 * register button a MyOnClickListener, whose onClick runs check, then a network test, then
 * register; RegisterHandler receives the response. On success the username is saved under
 * "useraccount" in the "setting_tag" preferences, the activity sets RESULT_OK and finishes. The
 * agreement checkbox label holds a clickable span that opens UserAgreementActivity.
 */
package com.aldazo.modules.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.utils.CommonUtil;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.NetWorkUtil;
import com.aldazo.utils.ToastUtils;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private CheckBox						mCheckBoxBtn;
	private EditText                 mEmailEd ;
	private EditText                 mUsernameEd ;
	private EditText                 mPasswordEd ;
	private EditText		  		    mPhoneEd;
	private Button					mRegisterBtn;
	/**
	 * The prompt strings are shown as toasts by check, one for each rule; only the first failing
	 * rule's prompt is shown.
	 */
	private String                          mEmptyEmail="邮箱还没有填写！";
	private String 	                        mEmptyUsername="用户名还没有填写！";
	private String 						mEmptyMobile="手机号码还没有填写！";
	private String						mEmptyPassword="密码还没有填写！";		
	
	
	private String                          mWrongEmial="邮箱格式不正确";
	private String                          mWrongPhone="号码填写不正确";
	
	private String                          mWrongPwd="密码请保持在6-22位之间";	
	private String                          mWrongCheck="请同意协议";
			
	/**
	 * Same "setting_tag" file that SettingActivity reads "useraccount" back from.
	 */
	private SharedPreferences mSharePreferences ;
	private SharedPreferences.Editor mEditor ;			
			
	/**
	 * Used by closeKeyBoard to hide the soft keyboard once a request has been sent.
	 */
	public InputMethodManager       mImm;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme();
		setContentView(R.layout.aldazo_module_account_register);
		setTitle(getString(R.string.title_register));
		// init looks up views in the layout just set, so it must run after setContentView, or
		// findViewById returns null.
		this.init();
	}

	public void init() {
		//关闭软键盘
        mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mSharePreferences = getSharedPreferences("setting_tag",MODE_PRIVATE);
        mEditor = mSharePreferences.edit();
        mEmailEd = (EditText) findViewById(R.id.register_email);
        mUsernameEd= (EditText) findViewById(R.id.register_username);
        mPasswordEd=(EditText) findViewById(R.id.register_password);
        mPhoneEd= (EditText) findViewById(R.id.register_phone);
        
        mRegisterBtn=(Button)findViewById(R.id.register_btn);
		// One listener whose onClick dispatches on view id; only register_btn is handled.
		mRegisterBtn.setOnClickListener(new MyOnClickListener());	
		mCheckBoxBtn = (CheckBox)findViewById(R.id.register_checkbtn);
		initCheckClick();
	}
	
	//关闭软键盘
	private void closeKeyBoard(){ 
        // Each field loses focus and the keyboard is hidden through a window token.
        mEmailEd.clearFocus();
        mImm.hideSoftInputFromWindow(mEmailEd.getWindowToken(), 0);
        mUsernameEd.clearFocus();
        mImm.hideSoftInputFromWindow(mUsernameEd.getWindowToken(), 0);
        mPasswordEd.clearFocus();
        mImm.hideSoftInputFromWindow(mUsernameEd.getWindowToken(), 0);
        mPhoneEd.clearFocus();
        mImm.hideSoftInputFromWindow(mUsernameEd.getWindowToken(), 0);
	}
	
	//阅读并同意用户协议
	  private void initCheckClick() {
		 
		  
		  SpannableString ss = new SpannableString("已阅读并同意用户协议");
	        // The label has 10 characters, so end is 10 and both spans cover indexes 6 to 10, the
	        // last four characters.
	        int end=ss.length();
	        
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
			ss.setSpan(new ForegroundColorSpan(Color.BLUE),end-4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ss.setSpan(new Clickable(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    Intent intent =new Intent(RegisterActivity.this, UserAgreementActivity.class);
			    startActivity(intent);
				
			}
		}),end-4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mCheckBoxBtn.setText(ss);
	        // Without LinkMovementMethod the clickable span would not get touches and tapping the
	        // label would only toggle the box.
	        mCheckBoxBtn.setMovementMethod(LinkMovementMethod.getInstance());//移动的方式
	    }


	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn:
				// Nothing is sent unless check passes and the network is up; otherwise a toast
				// says why.
				if (check()) {
					
					if (NetWorkUtil.checkNetWork(RegisterActivity.this)) {
						register();
						closeKeyBoard();
					} else {
						ToastUtils.showToast(RegisterActivity.this,
								R.string.network_fail);
					}				
				}
				break;
			}
		}

		/**
		 * Rules run in order: empty email, username, phone, password, then email format, phone
		 * format, password length, agreement box. With valid email and phone, password "abc12" has
		 * length 5, so mWrongPwd is shown and false returned.
		 */
		public boolean check() {
			boolean isOk = false;
			if (TextUtils.isEmpty(mEmailEd.getText().toString())) {
				ToastUtils.showToast(RegisterActivity.this, mEmptyEmail);
			} else if (TextUtils.isEmpty(mUsernameEd.getText().toString())) {
				ToastUtils.showToast(RegisterActivity.this, mEmptyUsername);
			} else if (TextUtils.isEmpty(mPhoneEd.getText().toString())) {
				ToastUtils.showToast(RegisterActivity.this, mEmptyMobile);
			} else if (TextUtils.isEmpty(mPasswordEd.getText().toString())) {
				ToastUtils.showToast(RegisterActivity.this, mEmptyPassword);
			} else if (!CommonUtil.isEmail(mEmailEd.getText().toString())){
				ToastUtils.showToast(RegisterActivity.this, mWrongEmial);
			}
			else if (!CommonUtil.isMobileNO(mPhoneEd.getText().toString())){
				ToastUtils.showToast(RegisterActivity.this, mWrongPhone);
			}
			else if(mPasswordEd.getText().toString().length()<6||mPasswordEd.getText().toString().length()>22){
				ToastUtils.showToast(RegisterActivity.this, mWrongPwd);
			}
			else if(!mCheckBoxBtn.isChecked()){
				ToastUtils.showToast(RegisterActivity.this, mWrongCheck);
				// In this branch isChecked() is false, so isOk stays false.
				isOk=mCheckBoxBtn.isChecked();
			}
			
			else {
				isOk = true;
			}
			return isOk;
		}

		/**
		 * Field text is read at call time and sent under the keys Email, UserPwd, UserName and
		 * Mobile.
		 */
		public void register() {
			// values are quoted and escaped so user input can't break the JSON
			String requestStr = "{" + "\"Email\":"
					+ JSONObject.quote(mEmailEd.getText().toString()) + "," + "\"UserPwd\":"
					+ JSONObject.quote(mPasswordEd.getText().toString()) + ","
					+ "\"UserName\":"
					+ JSONObject.quote(mUsernameEd.getText().toString()) + ","
					+ "\"Mobile\":"
					+ JSONObject.quote(mPhoneEd.getText().toString())
					+ "}";
			// The response is handled by RegisterHandler.
			HttpUtil.post(RegisterActivity.this, com.aldazo.utils.Common.postRegisterBaseUrl,
					requestStr, new RegisterHandler(), "注册中...");
		}

		private class RegisterHandler extends HttpResponseHandler {

			@Override
			public void onSuccess(String content) {
				Log.i("tag", "RegisterHandler content;" + content);
				// SettingActivity.onActivityResult reads this key back to show the logged-in
				// account; commit writes it synchronously.
				mEditor.putString("useraccount", mUsernameEd.getText().toString());
				mEditor.commit();
				Intent backIntent = new Intent();
				// The result is set before finish() so LoginActivity sees RESULT_OK and passes
				// it on to SettingActivity, which reloads the account.
				RegisterActivity.this.setResult(RESULT_OK, backIntent);
				finish();
				ToastUtils.showToast(RegisterActivity.this,
						R.string.register_success);
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// A toast is shown only when HttpUtil has not already shown one for this error, so
				// the user sees one message.
				if (!HttpUtil.hasShowErrorToast(error)) {
					ToastUtils.showToast(RegisterActivity.this,
							error.getMessage());
				}
			}
		}
	}

}
