/*
 * Shows an about screen with three buttons. One shows a toast, one opens a web page through
 * ACTION_VIEW, and one asks for confirmation in a dialog before it opens the dialer with the
 * service number. A single listener class handles all three and picks the action by view id.
 */
package com.aldazo.modules.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cat.R;
import com.aldazo.main.BaseActivity;
import com.aldazo.utils.ToastUtils;

public class AboutUsActivity extends BaseActivity {

	private Button	mWebchatBtn;
	private Button	mInterviewBtn;
	private Button	mServiceBtn;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme();
		// The layout comes from com.cat.R, while the ids and strings come from com.aldazo.main.R.
		// Both must contain these resources.
		setContentView(R.layout.main);
		setTitle(getString(com.aldazo.main.R.string.title_aboutus));
		init();
	}

	public void init()
	{
		mWebchatBtn = (Button)findViewById(com.aldazo.main.R.id.weixin_btn);
		mWebchatBtn.setOnClickListener(new MyOnClickListener());
		mInterviewBtn = (Button)findViewById(com.aldazo.main.R.id.interview_btn);	
		mInterviewBtn.setOnClickListener(new MyOnClickListener());
		mServiceBtn = (Button)findViewById(com.aldazo.main.R.id.server_btn);
		mServiceBtn.setOnClickListener(new MyOnClickListener());
	}	
	
	
	/**
	 * The dialog cannot be dismissed with back or an outside tap, so the user must choose one of
	 * its two buttons. The positive button uses ACTION_DIAL, which opens the dialer with the
	 * number filled in but does not place the call itself.
	 */
	public void showDialog(){
		 new AlertDialog.Builder(this)  
	    .setTitle("服务热线")  
	    .setMessage("4000-000-000")  
	    .setCancelable(false)  
	    .setPositiveButton("拨打",new DialogInterface.OnClickListener(){ 
		   @Override 
		   public void onClick(DialogInterface dialog, int which) { 
			   Uri uris = Uri.parse("tel:" + "4000-000-000");    
			   Intent intent = new Intent(Intent.ACTION_DIAL, uris);    
			   AboutUsActivity.this.startActivity(intent);  
		   }  
	    })  
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
	    	
		    @Override 
		    public void onClick(DialogInterface dialog, int which) { 
		    		dialog.cancel();
		    } 
	    }).show();
		
	}
	
	/**
	 * Each button gets its own instance, and onClick picks the action from the clicked view's id;
	 * any other id does nothing.
	 */
	class MyOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case com.aldazo.main.R.id.weixin_btn:
				ToastUtils.showToast(AboutUsActivity.this, "尚未有官方微博");
				break;
			case com.aldazo.main.R.id.interview_btn:
		    	Uri uri = Uri.parse("http://m.recruit.example");
		    	Intent goToWebIntent=new Intent(Intent.ACTION_VIEW, uri);
                startActivity(goToWebIntent);
				break;
			case com.aldazo.main.R.id.server_btn:
				
				showDialog();
				
				
				break;
			}
		}
		
	}
}
