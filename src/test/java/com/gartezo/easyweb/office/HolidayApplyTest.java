/*
 * Exercises the leave-application form, a list of nine rows. The reason and hours rows open
 * separate editor screens, the date and time rows open picker dialogs, and the type row opens a
 * popup of checkboxes. Helpers route each editor's result back as an activity result and confirm
 * the submit dialog. The OK button stays disabled, showing a waiting label, until every required
 * row is filled. The tests check row texts, OK's state, the record stored on the test server and
 * the toast shown when the server refuses.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.gartezo.easyweb.office.Ui.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.HolidayApplyActivity;
import com.gartezo.easyweb.office.ui.activitiy.HolidayApplyHoursActivity;
import com.gartezo.easyweb.office.ui.activitiy.HolidayApplyReasonActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HolidayApplyTest extends ServerTestBase {
	// rows: 0 name, 1 department, 2 type, 3 reason, 4 startDate, 5 startTime, 6 endDate, 7 endTime, 8 hourCount
	private HolidayApplyActivity activity;
	private ListView list;
	private Button ok;

	@Before
	public void openForm() {
		// Logs in first so that rows 0 and 1 show the logged-in user's name and department.
		loginAsZhangsan();
		activity = Robolectric.buildActivity(HolidayApplyActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.listViewHolidayApply);
		ok = (Button) activity.findViewById(R.id.btnOK);
	}

	/** Opens an editor row, types into the editor and presses its OK; the editor's result comes back. */
	private void edit(int position, Class<? extends Activity> editor, int field, String text) {
		// Clicking an editor row starts its screen for a result; the started intent is then
		// checked for the expected editor.
		shadowOf(list).performItemClick(position);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(editor.getName(), started.intent.getComponent().getClassName());
		// The editor is built from the started intent, so it receives any extras the form put on
		// it.
		Activity screen = Robolectric.buildActivity(editor, started.intent).setup().get();
		((TextView) screen.findViewById(field)).setText(text);
		screen.findViewById(R.id.btnOK).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Sets the date (year, month, day) or time (hour, minute) in the row's picker dialog and presses its OK. */
	private void pick(int position, int... value) {
		shadowOf(list).performItemClick(position);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// One helper serves both dialog kinds, reading three values for a date dialog and two for
		// a time dialog.
		if (dialog instanceof DatePickerDialog) {
			((DatePickerDialog) dialog).updateDate(value[0], value[1], value[2]);
		} else {
			((TimePickerDialog) dialog).updateTime(value[0], value[1]);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs posted work so the row text reflects the choice before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fillDatesAndReason() {
		edit(3, HolidayApplyReasonActivity.class, R.id.reason, "回家探亲");
		// Zero-based month 9 is shown as month 10, and the row pads neither the month nor the day.
		pick(4, 2026, 9, 8);
		// Hour 9 and minute 0 are shown as 9:0, with no padding.
		pick(5, 9, 0);
		pick(6, 2026, 9, 9);
		pick(7, 18, 30);
	}

	private void submit() {
		assertTrue(ok.isEnabled());
		// OK opens a confirmation dialog, and it is that dialog's positive button that sends the
		// request.
		ok.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void holidayApplicationIsFilledSubmittedAndStored() {
		assertEquals("张三", row(list, 0));
		assertEquals("研发部", row(list, 1));
		assertEquals("事假", row(list, 2));

		// Row 2 opens a popup of checkboxes; the checked types are joined with a comma in the
		// order these asserts show.
		shadowOf(list).performItemClick(2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((CheckBox) popup.getContentView().findViewById(R.id.typeWorkOff)).setChecked(true);
		((CheckBox) popup.getContentView().findViewById(R.id.typeHospital)).setChecked(true);
		// The popup's own OK closes it and writes the selection into the row.
		popup.getContentView().findViewById(R.id.btnOK).performClick();
		assertFalse(popup.isShowing());
		assertEquals("调休,病假", row(list, 2));

		fillDatesAndReason();
		assertEquals("回家探亲", row(list, 3));
		assertEquals("2026-10-8", row(list, 4));
		assertEquals("9:0", row(list, 5));
		assertEquals("18:30", row(list, 7));
		// The hour count is still empty, so OK stays disabled and shows the waiting text.
		assertFalse(ok.isEnabled());
		assertEquals(activity.getString(R.string.tip_wait_complete), ok.getText().toString());

		edit(8, HolidayApplyHoursActivity.class, R.id.textHourCount, "16");
		assertEquals("16", row(list, 8));
		assertTrue(ok.isEnabled());
		submit();
		waitFor(activity::isFinishing);

		assertEquals(activity.getString(R.string.tip_submit_success), ShadowToast.getTextOfLatestToast());
		// The first stored record; its username matches the name shown in row 0.
		Map<String, String> stored = server.holidays().get(0);
		assertEquals("调休,病假", stored.get("type"));
		assertEquals("回家探亲", stored.get("reason"));
		assertEquals("2026-10-8", stored.get("startDate"));
		assertEquals("18:30", stored.get("endTime"));
		assertEquals("16", stored.get("hourCount"));
		assertEquals("张三", stored.get("username"));
	}

	@Test
	public void okIsEnabledOnlyWhileEveryRequiredRowIsFilled() {
		fillDatesAndReason();
		edit(8, HolidayApplyHoursActivity.class, R.id.textHourCount, "8");
		assertTrue(ok.isEnabled());
		assertEquals(activity.getString(R.string.ok), ok.getText().toString());

		// Clearing one required row disables OK again, so its state is recomputed after every
		// editor result.
		edit(3, HolidayApplyReasonActivity.class, R.id.reason, "");
		assertFalse(ok.isEnabled());
		assertEquals(activity.getString(R.string.tip_wait_complete), ok.getText().toString());
	}

	@Test
	public void serverRefusalIsToastedWithCodeAndFormStays() {
		fillDatesAndReason();
		// The form's own checks accept an hour count of 0, since submit asserts that OK is
		// enabled, but the test server refuses it.
		edit(8, HolidayApplyHoursActivity.class, R.id.textHourCount, "0");
		submit();
		waitFor(() -> ShadowToast.getLatestToast() != null);

		// The toast is the server's message followed by a space and its code.
		assertEquals("请假小时数错误 0", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(server.holidays().isEmpty());
	}
}
