/*
 * Flips toggleOn on each click of itself, redraws a rounded track with the knob at the matching
 * end, then tells the listener.
 */
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.zcw.togglebutton.ToggleButton (the library is not served anywhere here):
 * a switch that flips on each click, draws its state and tells its listener.
 */
public class ToggleButton extends View implements View.OnClickListener {
	private boolean toggleOn;
	private OnToggleChanged listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public boolean isToggleOn() {
		return toggleOn;
	}

	@Override
	public void onClick(View v) {
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = getHeight() / 2f;
		paint.setColor(toggleOn ? Color.rgb(76, 217, 100) : Color.LTGRAY);
		canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(toggleOn ? getWidth() - r : r, r, r - 2, paint);
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}
