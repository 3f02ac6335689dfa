/*
 * A dialog built in code with no title: a spinning ProgressBar beside the hint text, with 16 dp
 * padding all round; a tap outside does not close it.
 */
package com.aldazo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时的等待对话框：一个转圈的进度条和提示文字。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String hint) {
		super(context);
		// This has to come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, e.g. 32 at density 2.0; the cast truncates.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView hintView = new TextView(context);
		hintView.setText(hint);
		hintView.setPadding(padding, 0, 0, 0);
		layout.addView(hintView);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
