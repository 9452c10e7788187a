/*
 * Robolectric tests for attendance sign-in, run against the server set up by ServerTestBase. The
 * device gets a last known network location, a Geocoder shadow that turns any coordinates into
 * ADDRESS and, for the photo step, a media store provider. Before each test, LocationUtil's client
 * is reset and a user is logged in. The helpers then open AttendenceActivity, let its delayed
 * location run, pick a sign-in type from a popup, confirm the submit dialog, and wait for the
 * screen to finish. The tests cover the form rows, the description and photo round trips, what the
 * server stores, the noon switch of the default type, a refused duplicate sign-in, and the daily
 * detail screen with and without records.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.gartezo.easyweb.office.Ui.row;
import static com.gartezo.easyweb.office.Ui.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.AttendDetialActivity;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceDescActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.util.LocationUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test in this class sees DeviceGeocoder in place of Geocoder.
 */
@Config(shadows = AttendanceTest.DeviceGeocoder.class)
public class AttendanceTest extends ServerTestBase {
	// rows: 0 name, 1 department, 2 signDate, 3 type, 4 signLoc, 5 desc
	static final String ADDRESS = "北京市海淀区中关村大街1号";

	/** The device's geocoder (ShadowGeocoder's setFromLocation is per instance; the location stand-in makes a new one each time). */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so address lookup is attempted.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, ADDRESS);
			return Collections.singletonList(address);
		}
	}

	/** The device's media store: for an app targeting SDK 17 the framework turns the camera's file:// output into a content:// one. */
	public static class DeviceMediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void giveDeviceALocation() throws Exception {
		// The static field is cleared through reflection, with null as the target object, so each
		// test builds a new location client.
		Field client = LocationUtil.class.getDeclaredField("locationClient"); // a fresh process has none
		client.setAccessible(true);
		client.set(null, null);
		// A network-provider fix at latitude 39.98, longitude 116.31. DeviceGeocoder ignores these
		// values, so any fix yields ADDRESS.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.31);
		Context app = RuntimeEnvironment.getApplication();
		// Stored as the network provider's last known location in the application's
		// LocationManager shadow.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		loginAsZhangsan();
	}

	/** Opens the sign-in screen and lets its delayed automatic location run. */
	private static AttendenceActivity openSignIn() {
		AttendenceActivity activity = Robolectric.buildActivity(AttendenceActivity.class).setup().get();
		// Advances the main looper clock by 500 ms, so delayed tasks due within that time run,
		// including the location lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return activity;
	}

	private static void chooseType(AttendenceActivity activity, int index) {
		// List row 3 is the type row; clicking it must open the type popup.
		shadowOf((ListView) activity.findViewById(R.id.listViewAttendence)).performItemClick(3);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((RadioGroup) popup.getContentView().findViewById(R.id.typeAttendenceGroup)).getChildAt(index).performClick();
		assertFalse(popup.isShowing());
	}

	private static void submit(AttendenceActivity activity) {
		Button ok = (Button) activity.findViewById(R.id.btnOK);
		// OK is enabled only once a location has been found, as the first test checks.
		assertTrue(ok.isEnabled());
		ok.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The save handler runs on the upload's worker thread and finishes the screen from there. */
	private static void signIn(int typeIndex) {
		AttendenceActivity activity = openSignIn();
		chooseType(activity, typeIndex);
		submit(activity);
		// The helper returns only after the server has accepted the sign-in and the screen has
		// finished.
		waitFor(activity::isFinishing);
	}

	@Test
	public void attendanceSignInIsLocatedPhotographedAndStored() throws Exception {
		// Built without openSignIn, so the rows can be checked before the location arrives.
		AttendenceActivity activity = Robolectric.buildActivity(AttendenceActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewAttendence);
		Button ok = (Button) activity.findViewById(R.id.btnOK);
		Calendar now = Calendar.getInstance();
		assertEquals("张三", row(list, 0));
		assertEquals("研发部", row(list, 1));
		// The date row is year-month-day without zero padding; month 3 and day 5 appear as "3" and
		// "5".
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH), row(list, 2));
		// The location row stays empty and OK stays disabled until the delayed lookup runs.
		assertEquals("", row(list, 4));
		assertFalse(ok.isEnabled());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(ADDRESS, row(list, 4));
		assertTrue(ok.isEnabled());

		// index 1 selects the second type, and row 3 then shows its text.
		chooseType(activity, 1);
		assertEquals("下班", row(list, 3));

		// Row 5 starts the description screen for a result; the test builds that screen, types a
		// text, and passes its result back itself.
		shadowOf(list).performItemClick(5);
		ShadowActivity.IntentForResult descRequest = shadowOf(activity).getNextStartedActivityForResult();
		Activity desc = Robolectric.buildActivity(AttendenceDescActivity.class, descRequest.intent).setup().get();
		((TextView) desc.findViewById(R.id.attendenceDesc)).setText("拜访客户");
		desc.findViewById(R.id.btnOK).performClick();
		// The result is delivered with the description screen's own result code and intent.
		shadowOf(activity).receiveResult(descRequest.intent, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
		assertEquals("拜访客户", row(list, 5));

		// The media store provider is registered before the photo tap, so the activity's calls to
		// it find a provider.
		Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
		ImageView pic = (ImageView) activity.findViewById(R.id.signLocPic);
		pic.performClick();
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The target path comes from the intent's "imagePath" extra; an 8x6 JPEG is written there,
		// as the camera would do.
		File photo = new File(camera.intent.getStringExtra("imagePath"));
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The first photo comes back with a null result intent.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(pic.getDrawable());
		pic.performClick(); // retaken with a camera app that also returns a result intent
		camera = shadowOf(activity).getNextStartedActivityForResult();
		photo = new File(camera.intent.getStringExtra("imagePath"));
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The second photo comes back with an empty result Intent.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		assertNotNull(pic.getDrawable());
		// The description row is unchanged after the photo is retaken.
		assertEquals("拜访客户", row(list, 5));

		submit(activity);
		waitFor(activity::isFinishing);

		assertEquals(activity.getString(R.string.tip_submit_success), ShadowToast.getTextOfLatestToast());
		// The first stored record: type "1" matches the second type choice, and photoName and the
		// bytes must match the last photo written.
		Map<String, Object> stored = server.attendances().get(0);
		assertEquals("1", stored.get("type"));
		assertEquals(ADDRESS, stored.get("locationDesc"));
		assertEquals("拜访客户", stored.get("desc"));
		assertEquals("张三", stored.get("username"));
		assertEquals(photo.getName(), stored.get("photoName"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) stored.get("photo"));
	}

	@Test
	public void signInTypeDefaultsToOnDutyBeforeNoonAndOffDutyFromNoon() {
		Calendar clock = Calendar.getInstance();
		// 11:59 and 12:00 are the two minutes on either side of noon that the test name describes.
		clock.set(Calendar.HOUR_OF_DAY, 11);
		clock.set(Calendar.MINUTE, 59);
		// Robolectric's clock is set to that moment before the activity is created, so the
		// activity reads this time.
		SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
		AttendenceActivity morning = Robolectric.buildActivity(AttendenceActivity.class).setup().get();
		assertEquals("上班", row((ListView) morning.findViewById(R.id.listViewAttendence), 3));

		clock.set(Calendar.HOUR_OF_DAY, 12);
		clock.set(Calendar.MINUTE, 0);
		SystemClock.setCurrentTimeMillis(clock.getTimeInMillis());
		AttendenceActivity afternoon = Robolectric.buildActivity(AttendenceActivity.class).setup().get();
		assertEquals("下班", row((ListView) afternoon.findViewById(R.id.listViewAttendence), 3));
	}

	@Test
	public void secondSignInOfTheSameTypeIsRefusedByServer() {
		// The first sign-in of type 0 succeeds and finishes its screen.
		signIn(0);
		AttendenceActivity again = openSignIn();
		chooseType(again, 0);
		submit(again);
		// Waits for the exact refusal text the activity shows in a toast.
		waitFor(() -> "今天已经签到过了 0".equals(ShadowToast.getTextOfLatestToast()));

		// A refusal keeps the screen open, and the server still holds only one record.
		assertFalse(again.isFinishing());
		assertEquals(1, server.attendances().size());
	}

	@Test
	public void todaysAttendanceShowsStoredSignIns() {
		// Two records: one of type 0 and one of type 1.
		signIn(0);
		signIn(1);
		AttendenceActivity activity = openSignIn();
		// Tapping the navigator button labelled with the detail string starts the detail screen.
		Ui.tap(activity, R.id.navigator_attendence, activity.getString(R.string.detial));
		Intent started = shadowOf(activity).getNextStartedActivity();
		AttendDetialActivity detail = Robolectric.buildActivity(AttendDetialActivity.class, started).setup().get();
		// The record layout becoming visible marks that the server's answer has been shown.
		waitFor(() -> detail.findViewById(R.id.ly).getVisibility() == View.VISIBLE);

		List<Map<String, Object>> stored = server.attendances();
		// The times are compared with the server's stored saveTime values, which the screen must
		// show unchanged. The first record fills the start fields and the second fills the stop
		// fields.
		assertEquals(stored.get(0).get("saveTime"), text(detail, R.id.start_time));
		assertEquals(ADDRESS, text(detail, R.id.start_place));
		assertEquals(stored.get(1).get("saveTime"), text(detail, R.id.stop_time));
		assertEquals(ADDRESS, text(detail, R.id.stop_place));
		// When records exist, the empty image stays hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.im).getVisibility());
	}

	@Test
	public void todaysAttendanceWithoutSignInsShowsEmptyImage() {
		// No sign-in is made in this test, so the detail screen shows only the empty image and
		// hides the record layout.
		AttendDetialActivity detail = Robolectric.buildActivity(AttendDetialActivity.class).setup().get();
		waitFor(() -> detail.findViewById(R.id.im).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.ly).getVisibility());
	}
}
