package com.aldazo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮。
 * A CompoundButton drawn as a rounded track with a round thumb: on, the track is green and the
 * thumb on the right; off, grey with the thumb on the left. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this a tap is not handled as a click, so the switch would never toggle.
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// onDraw reads isChecked(), so the view is redrawn whenever the state is set.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default is 50 by 28 dp, and resolveSize lets an exact or at-most parent spec
		// override it; at density 2 that asks for 100 by 56 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = height / 2;
		mRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		mPaint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		float cx = isChecked() ? mRect.right - radius : mRect.left + radius;
		// The thumb is inset 2 dp from the track so a rim of track colour shows around it.
		canvas.drawCircle(cx, mRect.centerY(), radius - 2 * getResources().getDisplayMetrics().density, mPaint);
	}
}
