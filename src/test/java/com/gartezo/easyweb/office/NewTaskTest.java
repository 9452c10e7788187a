/*
 * Checks the new-task menu, which must hold four rows. For each row, its label, the screen it
 * starts and that screen's navigator title must all agree. The parallel arrays give, for each
 * index, the expected label, the target class and the navigator view id whose title is compared.
 * The three attendance-style screens share one navigator id.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity2;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity3;
import com.gartezo.easyweb.office.ui.activitiy.HolidayApplyActivity;
import com.gartezo.easyweb.office.ui.activitiy.NewTaskActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewTaskTest extends ServerTestBase {

	@Test
	public void newTaskMenuOpensEachTaskScreen() {
		loginAsZhangsan();
		NewTaskActivity menu = Robolectric.buildActivity(NewTaskActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.listViewNewTaskType);
		String[] labels = {"请假申请", "考勤签到", "产品发布", "出差申请"};
		Class<?>[] screens = {HolidayApplyActivity.class, AttendenceActivity.class, AttendenceActivity3.class, AttendenceActivity2.class};
		int[] navigators = {R.id.navigator_holiday_apply, R.id.navigator_attendence, R.id.navigator_attendence, R.id.navigator_attendence};
		assertEquals(4, list.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			// Rows are built straight from the adapter, so each label is read without laying out
			// the list.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], row.getText().toString());
			shadowOf(list).performItemClick(i);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Each screen is built from the very intent the menu sent, so it receives any extras
			// the menu put on it.
			Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
			assertEquals(labels[i], Ui.title(screen, navigators[i]));
		}
	}
}
