/*
 * Shows the task_attendence31 layout under a navigator bar whose back button closes the activity.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.os.Bundle;

import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * 附加信息
 */
public class AttendenceActivity31 extends Activity {
	private NavigatorBar navigatorBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_attendence31);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_attendence);
		navigatorBar.setTitle("附加信息");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
	}
}
