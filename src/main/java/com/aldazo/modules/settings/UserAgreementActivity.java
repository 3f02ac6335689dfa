/*
 * Shows the user agreement: onCreate applies the theme, builds a vertical layout in code with a
 * red title bar (centred title, back button at the left) above a WebView that fills the rest, and
 * then loads the agreement address from NetURL.
 */
package com.aldazo.modules.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.main.BaseActivity;
import com.aldazo.utils.NetURL;

/**
 * 用户协议：标题栏（返回、标题）下面一个 WebView 加载 NetURL.getUserAgreement()。界面在代码里搭建。
 */
public class UserAgreementActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme();
		// Converts 48 dp to pixels for this screen; at density 2.0 the bar is 96 px high.
		int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		// 标题栏
		FrameLayout titleBar = new FrameLayout(this);
		titleBar.setBackgroundColor(Color.parseColor("#C0282D"));
		TextView title = new TextView(this);
		title.setText("用户协议");
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleBar.addView(title, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		Button backBtn = new Button(this);
		backBtn.setText("返回");
		backBtn.setTextColor(Color.WHITE);
		backBtn.setBackgroundColor(Color.TRANSPARENT);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the tap to onBack from BaseActivity, passing the clicked button.
				onBack(v);
			}
		});
		// The button fills the bar's height at its left edge and is drawn over the title, because
		// a FrameLayout draws later children on top.
		titleBar.addView(backBtn, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL));
		root.addView(titleBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, barHeight));

		// 协议内容，链接在本页内打开
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 makes the WebView take all the height left under the title bar.
		root.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		setContentView(root);
		webView.loadUrl(NetURL.getUserAgreement());
	}
}
