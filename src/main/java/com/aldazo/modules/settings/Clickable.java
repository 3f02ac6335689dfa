/*
 * A text span that passes each tap on its range to the listener given to the constructor, which
 * must be non-null.
 */
package com.aldazo.modules.settings;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中可点击的一段，点击时交给传入的 OnClickListener 处理（注册页的“用户协议”）。
 */
class Clickable extends ClickableSpan {

	private final View.OnClickListener mListener;

	public Clickable(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		mListener.onClick(v);
	}
}
