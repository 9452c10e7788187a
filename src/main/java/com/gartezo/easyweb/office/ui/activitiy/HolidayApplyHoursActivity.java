/*
 * Lets the user edit the hour count in a text field prefilled from the "hourCount" extra, and
 * returns the text to HolidayApplyActivity. The OK button, the navigator's back button and the
 * hardware back key all call back(). back() puts the current text into the launching intent under
 * "hourCount" and finishes, so the text is returned even if the user leaves without pressing OK.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

public class HolidayApplyHoursActivity extends Activity {
	
	private Button btnOk;
	private TextView textHourCount;
	private NavigatorBar navigatorBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_new_holiday_apply_hours);
		
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_holiday_hours);
		navigatorBar.setTitle(getString(R.string.hour_count));
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if(buttonKey.equals("back")){
					back();
				}
			}
		});
		
		String hourCount = getIntent().getStringExtra("hourCount");
		
		textHourCount = (TextView) findViewById(R.id.textHourCount);
		textHourCount.requestFocus();
		// A null or empty extra leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(hourCount)){
			textHourCount.setText(hourCount);
		}
		
		btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	private void back() {
		Intent intent = getIntent();
		
		Bundle bundle = new Bundle();
		bundle.putString("hourCount", textHourCount.getText().toString());
		intent.putExtras(bundle);
		
		// The result code is the request-code constant rather than RESULT_OK; the parent ignores
		// resultCode, so this has no effect on how the result is handled.
		setResult(HolidayApplyActivity.REQUEST_CODE_HOUR_COUNT, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Consuming the back key prevents the default finish, which would return no data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
			
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

}
