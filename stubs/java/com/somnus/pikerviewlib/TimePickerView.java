/*
 * Shows Android's DatePickerDialog at the set date and hands the listener the chosen day at
 * midnight; the type argument and setCyclic are ignored.
 */
package com.somnus.pikerviewlib;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for com.somnus.pikerviewlib.TimePickerView (the library is not served anywhere here):
 * the members AttendenceActivity2 calls, over Android's DatePickerDialog (YEAR_MONTH_DAY).
 */
public class TimePickerView {
	public enum Type {
		YEAR_MONTH_DAY
	}

	private Context context;
	private Calendar time = Calendar.getInstance();
	private boolean cancelable = true;
	private OnTimeSelectListener listener;

	public TimePickerView(Context context, Type type) {
		this.context = context;
	}

	public void setTime(Date date) {
		time.setTime(date);
	}

	public void setCyclic(boolean cyclic) {
		// 日期对话框的滚轮不循环
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(year, month, dayOfMonth);
				if (listener != null) {
					listener.onTimeSelect(c.getTime());
				}
			}
		}, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}
}
