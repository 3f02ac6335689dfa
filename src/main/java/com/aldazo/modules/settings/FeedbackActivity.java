/*
 * Lets the user type feedback and posts it as a JSON body to the feedback endpoint, tagged with
 * the account that LoginActivity stores under useraccount in the setting_tag preferences. The
 * submit button closes the keyboard and rejects empty text with a toast; otherwise it posts. On
 * success the field is cleared and the screen closes. On failure a toast is shown unless HttpUtil
 * has already shown one.
 */
package com.aldazo.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.aldazo.main.BaseActivity;
import com.aldazo.main.R;
import com.aldazo.utils.HttpResponseHandler;
import com.aldazo.utils.HttpUtil;
import com.aldazo.utils.ToastUtils;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText	mFeedbackEd;
	private Button		mSubmitBtn;
	
	String mAccount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme();
		setContentView(R.layout.aldazo_module_feebback);
		setTitle(getString(R.string.title_feedback));
		init();
	}
    
	
	public void init()
	{
		// When no login has been stored, getString returns the default empty string.
		mAccount = this.getSharedPreferences("setting_tag",
				Activity.MODE_PRIVATE).getString("useraccount", 
						"");
		if (mAccount == null)
			mAccount = "资讯快报";
		mFeedbackEd = (EditText)findViewById(R.id.feebback_ed);
		mSubmitBtn = (Button)findViewById(R.id.feebback_submitbtn);	
		
		mSubmitBtn.setOnClickListener(new MyOnClickListener());
	}	
	
	public void CloseKeyBoard()
	{
		mFeedbackEd.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mFeedbackEd.getWindowToken(), 0);
	}
	
	private void submitFeedback()
	{
		// JSONObject.quote adds the surrounding quotes and escapes characters such as a double
		// quote. The account is written as a key with an empty string value, so text ok and
		// account bob give {"info":"ok","bob":""}.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{\"info\":");
		buffer.append(JSONObject.quote(mFeedbackEd.getText().toString()));
		buffer.append(","+JSONObject.quote(mAccount)+":");
		buffer.append("\"\"}");
		String request = buffer.toString();
		
		HttpUtil.post(FeedbackActivity.this, com.aldazo.utils.Common.postFeedbackBaseUrl, 
				request, new HttpResponseHandler(){
					
					@Override
					public void onSuccess(String content) {
						ToastUtils.showToast(FeedbackActivity.this, R.string.feedback_success);
						mFeedbackEd.setText("");
						finish();
					}
					
					@Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        if (!HttpUtil.hasShowErrorToast(error)) {
                            ToastUtils.showToast(FeedbackActivity.this, 
                                    R.string.feedback_fail);
                        }
                    }
					
				},"正在提交反馈...");
	}
	
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The keyboard is closed on every tap, before the text is checked.
			CloseKeyBoard();
			// TextUtils.isEmpty rejects only zero-length text, so text made only of spaces is
			// still submitted.
			if (!TextUtils.isEmpty(mFeedbackEd.getText().toString())) {
				submitFeedback();
			} else {
				Toast.makeText(FeedbackActivity.this, getString(R.string.feedback_hint_no_input), Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
