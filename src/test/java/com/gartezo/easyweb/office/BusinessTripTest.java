/*
 * Drives the business-trip form under Robolectric against the test server, logging in and building
 * a fresh form before each test. Helpers click rows to open picker screens or date dialogs and
 * route their results back into the form. Other helpers fill the per-day task rows and tap submit.
 * The tests check the form's shown text, its validation toasts, and the baseInfo and taskList
 * values the server stored. Pickers and server replies arrive asynchronously, so helpers run the
 * main looper or call waitFor before asserting.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartezo.easyweb.office.bean.Bean;
import com.gartezo.easyweb.office.ui.activitiy.AdressActivity;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity2;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.SearchActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BusinessTripTest extends ServerTestBase {
	/**
	 * Rebuilt by openTrip before every test, so no form state carries over between tests.
	 */
	private AttendenceActivity2 trip;

	@Before
	public void openTrip() {
		// Logs in before the activity is built, so the screen's setup runs with the user already
		// logged in.
		loginAsZhangsan();
		trip = Robolectric.buildActivity(AttendenceActivity2.class).setup().get();
	}

	private static void layout() {
		// Runs main-looper work queued within the next 100 ms of shadow time, so list rows posted
		// by the form exist before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Clicks a row that opens a picker screen, waits for its list from the server, picks a line and feeds the result back. */
	private void pick(int rowId, Class<? extends Activity> picker, int listId, String typed, int position) {
		trip.findViewById(rowId).performClick();
		// The row is expected to start the picker for a result; the recorded intent is reused both
		// to build the picker and to route its answer back.
		ShadowActivity.IntentForResult started = shadowOf(trip).getNextStartedActivityForResult();
		assertEquals(picker.getName(), started.intent.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(picker, started.intent).setup().get();
		ListView list = (ListView) screen.findViewById(listId);
		// Waits for the server's list to arrive, and every picker this helper drives is expected
		// to show exactly three entries.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Callers pass null when the picker's search box is left untouched.
		if (typed != null) {
			((EditText) screen.findViewById(R.id.searchText)).setText(typed);
		}
		shadowOf(list).performItemClick(position);
		// A pick must close the picker; its result code and intent are then delivered to the form
		// the way onActivityResult would receive them.
		assertTrue(screen.isFinishing());
		shadowOf(trip).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void pickDate(int rowId, int year, int month, int day) {
		trip.findViewById(rowId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month is zero-based as in DatePickerDialog, so month 9 selects the tenth month.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the form lay out the day rows that the new date range produces.
		layout();
	}

	/** The per-day rows: day row i holds its task rows (type and description). */
	private ViewGroup day(int i) {
		return (ViewGroup) ((ListView) trip.findViewById(R.id.listView)).getChildAt(i);
	}

	private void fillTask(ViewGroup day, int index, int typeItem, String description) {
		// The inner task list reuses the listView id; searching from the day row finds that day's
		// own inner list, not the outer one.
		View task = ((ListView) day.findViewById(R.id.listView)).getChildAt(index);
		task.findViewById(R.id.layout).performClick();
		// Clicking the type cell opens a choice dialog; typeItem is the index of the choice
		// clicked.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(typeItem);
		((EditText) task.findViewById(R.id.edt)).setText(description);
	}

	private void submit() {
		// Finds the submit button inside the navigator by its label and taps it.
		Ui.tap(trip, R.id.navigator_attendence, "提交");
	}

	@Test
	public void businessTripIsFilledSubmittedAndStored() {
		// Types into the search box, then picks row 0; the form then shows that project's name.
		pick(R.id.tv1, SearchActivity.class, R.id.listViewSearch, "校园", 0);
		assertEquals("智慧校园", Ui.text(trip, R.id.tv1));
		// Two destinations are picked in turn, index 1 and then index 0, and the row lists their
		// names in pick order, joined by a comma.
		pick(R.id.tv4, AdressActivity.class, R.id.listViewAdress, null, 1);
		pick(R.id.tv4, AdressActivity.class, R.id.listViewAdress, null, 0);
		assertEquals("上海,北京", Ui.text(trip, R.id.tv4));

		// Zero-based month 9 is shown as month 10; a two-day range yields two day rows.
		pickDate(R.id.start_tv, 2026, 9, 1);
		pickDate(R.id.end_tv, 2026, 9, 2);
		assertEquals("2026-10-01", Ui.text(trip, R.id.start_tv));
		assertEquals("2026-10-02", Ui.text(trip, R.id.end_tv));
		assertEquals(2, ((ListView) trip.findViewById(R.id.listView)).getChildCount());
		fillTask(day(0), 0, 0, "部署系统");
		fillTask(day(1), 0, 2, "培训用户");
		((EditText) trip.findViewById(R.id.edt1)).setText("3000");
		((EditText) trip.findViewById(R.id.edt2)).setText("差旅费");
		submit();
		// The request goes out asynchronously, and the form finishes only once the server accepts
		// it.
		waitFor(trip::isFinishing);

		assertEquals("出差申请已提交", ShadowToast.getTextOfLatestToast());
		Map<String, String> stored = server.trips().get(0);
		JSONObject baseInfo = JSON.parseObject(stored.get("baseInfo"));
		assertEquals("p2", baseInfo.getString("projectId"));
		// The ids of the two picked destinations, in the same order as the names shown on the
		// form.
		assertEquals("c2,c1", baseInfo.getString("ccd"));
		assertEquals("2026-10-01", baseInfo.getString("startTime"));
		assertEquals("2026-10-02", baseInfo.getString("endTime"));
		assertEquals("3000", baseInfo.getString("jkje"));
		assertEquals("差旅费", baseInfo.getString("jksm"));
		// Each day's task is stored as its date, type label and description; type items 0 and 2
		// from fillTask appear here as their labels.
		assertEquals("[[2026-10-01,软件实施,部署系统], [2026-10-02,培训,培训用户]]", stored.get("taskList"));
	}

	/**
	 * Every validation failure must show a toast and leave the form open.
	 */
	private void assertSubmitToasts(String message) {
		submit();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(trip.isFinishing());
	}

	/** Feeds a picker's answer back without opening the picker screen. */
	private void answer(int rowId, int resultCode, String id, String name) {
		trip.findViewById(rowId).performClick();
		Bean bean = new Bean();
		bean.setId(id);
		bean.setFXmmc(name);
		bean.setMc(name);
		// The result code is passed through unchanged; callers use 1 for the project row and 2 for
		// the destination row.
		shadowOf(trip).receiveResult(shadowOf(trip).getNextStartedActivityForResult().intent, resultCode, new Intent().putExtra("Bean", bean));
	}

	@Test
	public void eachMissingTripFieldIsToastedAndNothingIsSent() {
		// Lets the default day row lay out before the later steps read it.
		layout();
		// Each step fills only the field named by the previous toast, so the toasts appear in the
		// form's own check order.
		assertSubmitToasts("请选择项目名称");
		answer(R.id.tv1, 1, "p1", "电子政务平台");
		assertSubmitToasts("请选择项出差地");
		answer(R.id.tv4, 2, "c3", "广州");
		assertSubmitToasts("请输入借款金额");
		((EditText) trip.findViewById(R.id.edt1)).setText("500");
		assertSubmitToasts("请输入借款说明");
		((EditText) trip.findViewById(R.id.edt2)).setText("住宿");
		// With all header fields set, the empty task row still blocks submission; at 154 it still
		// blocks after a description is typed, because the task type is also required.
		assertSubmitToasts("请将信息填写完整再提交");
		View task = ((ListView) day(0).findViewById(R.id.listView)).getChildAt(0);
		((EditText) task.findViewById(R.id.edt)).setText("调研");
		assertSubmitToasts("请将信息填写完整再提交");
		pickDate(R.id.start_tv, 2026, 9, 2);
		// The end date is set one day before the start date.
		pickDate(R.id.end_tv, 2026, 9, 1);
		assertSubmitToasts("结束日期不能早于开始日期");
		// Drains pending main-looper work so that any request already started would have reached
		// the server before the empty check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.trips().isEmpty());
	}

	@Test
	public void tripHasOneDayRowPerDayAndTaskRowsCanBeAddedAndRemoved() {
		pickDate(R.id.start_tv, 2026, 9, 1);
		pickDate(R.id.end_tv, 2026, 9, 3);
		ListView days = (ListView) trip.findViewById(R.id.listView);
		// A range of three inclusive days gives three rows, one per date in order.
		assertEquals(3, days.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals("2026-10-0" + (i + 1), ((TextView) day(i).findViewById(R.id.tv2)).getText().toString());
		}

		// add_tv appends a second task row and hides itself; add3_tv removes that row and makes
		// add_tv visible again.
		day(1).findViewById(R.id.add_tv).performClick();
		layout();
		assertEquals(2, ((ListView) day(1).findViewById(R.id.listView)).getChildCount());
		assertEquals(View.GONE, day(1).findViewById(R.id.add_tv).getVisibility());
		day(1).findViewById(R.id.add3_tv).performClick();
		layout();
		assertEquals(1, ((ListView) day(1).findViewById(R.id.listView)).getChildCount());
		assertEquals(View.VISIBLE, day(1).findViewById(R.id.add_tv).getVisibility());
	}
}
