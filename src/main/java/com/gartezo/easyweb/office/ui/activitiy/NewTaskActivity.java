/*
 * Shows a list of four new-task types and opens the matching form activity for the tapped row. The
 * navigator bar's back button closes this screen.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * 新增任务
 **/
public class NewTaskActivity extends Activity {

	private NavigatorBar navigatorBar;
	private ListView listViewNewTaskType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_new);

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_task_new);
		navigatorBar.setTitle(getString(R.string.task_new));

		// The "back" key passed here is the one the listener below matches on.
		navigatorBar.addButton(getString(R.string.task), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		

		listViewNewTaskType = (ListView) findViewById(R.id.listViewNewTaskType);
		// Row order must match the switch cases below, since the click handler maps rows by
		// position only.
		String[] taskTypes = 
		{ 
			getString(R.string.apply_holiday),
			getString(R.string.attendence_sign),
			"产品发布",
			"出差申请"
		};
		ArrayAdapter<String> adpater = new ArrayAdapter<String>(this,
																R.layout.cornor_list_item,
																R.id.text_list_item,
																taskTypes);
		listViewNewTaskType.setAdapter(adpater);
		// 点击事件 跳转到指定页面
		listViewNewTaskType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// Positions 0 to 3 map to HolidayApplyActivity, AttendenceActivity,
				// AttendenceActivity3 and AttendenceActivity2, in that order. Any other position
				// leaves intent null, and nothing starts.
				switch (position) {
				case 0:
					intent = new Intent(NewTaskActivity.this,
							HolidayApplyActivity.class);
					break;
				case 1:
					intent = new Intent(NewTaskActivity.this,
							AttendenceActivity.class);
					break;
				case 2:
					intent = new Intent(NewTaskActivity.this,
							AttendenceActivity3.class);
					break;
				case 3:
					intent = new Intent(NewTaskActivity.this,
							AttendenceActivity2.class);
					break;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}

		});

	}

}
