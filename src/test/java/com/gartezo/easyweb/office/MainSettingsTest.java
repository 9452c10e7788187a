/*
 * Tests the main tab screen, the settings list and the about screen against the test server. The
 * main screen must build three tabs, found by tag, each with a given label and target screen, and
 * must raise the update dialog without being asked. Settings opens About, or logs out, which
 * clears the token and the login user but keeps the saved user list. About shows the version and
 * downloads the newer APK on confirm. It also toasts when the app is already current or when the
 * server cannot be reached.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.service.UserService;
import com.gartezo.easyweb.office.ui.activitiy.AboutActivity;
import com.gartezo.easyweb.office.ui.activitiy.AddrBookActivity;
import com.gartezo.easyweb.office.ui.activitiy.FragmentTaskActivity;
import com.gartezo.easyweb.office.ui.activitiy.LoginActivity;
import com.gartezo.easyweb.office.ui.activitiy.MainActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.SettingActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class MainSettingsTest extends ServerTestBase {

	@Test
	public void mainShowsThreeTabsAndChecksForUpdateSilently() {
		loginAsZhangsan();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		TabHost tabHost = main.getTabHost();
		String[][] tabs = { { "tabTodo", "任务", FragmentTaskActivity.class.getName() },
				{ "tabAddrBook", "通讯录", AddrBookActivity.class.getName() },
				{ "tabSetting", "设置", SettingActivity.class.getName() } };
		for (String[] tab : tabs) {
			// Each spec is looked up by tag; its label is read from the indicator view's tab text
			// and its target from the content intent.
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(tabHost).getSpecByTag(tab[0]));
			assertEquals(tab[1], ((TextView) spec.getIndicatorAsView().findViewById(R.id.tab)).getText().toString());
			assertEquals(tab[2], spec.getContentAsIntent().getComponent().getClassName());
		}
		// version code 1 is older than the server's 2: the silent check offers the update
		waitForUpdateDialog(main);
	}

	/**
	 * Waits until the latest alert dialog carries the update-confirm title, so that a different
	 * dialog cannot satisfy the wait, then returns that dialog.
	 */
	private static AlertDialog waitForUpdateDialog(Context context) {
		String title = context.getString(R.string.tip_lastest_version_confirm);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingOpensAboutAndLogoutClearsTokenAndReturnsToLogin() {
		loginAsZhangsan();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) setting.findViewById(R.id.listViewSetting);
		assertEquals(setting.getString(R.string.about), list.getAdapter().getItem(0));
		assertEquals(setting.getString(R.string.logout), list.getAdapter().getItem(1));

		shadowOf(list).performItemClick(0);
		assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		shadowOf(list).performItemClick(1);
		// Logout starts the login screen, clears the token and the stored login user, and still
		// keeps the account in the saved user list.
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertNull(Global.getToken());
		assertNull(new UserService(setting).getLoginUser());
		assertEquals("zhangsan", new UserService(setting).getUsers().get(0).getUsercode());
	}

	@Test
	public void aboutShowsVersionAndOlderVersionDownloadsTheApk() throws Exception {
		loginAsZhangsan();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The app name, followed by the version in parentheses.
		assertEquals("移动办公 (1.0)", ((TextView) about.findViewById(R.id.appNameAndVersion)).getText().toString());

		shadowOf((ListView) about.findViewById(R.id.listViewAboutList)).performItemClick(0);
		// Row 0 checks for an update, and confirming the dialog starts the download.
		waitForUpdateDialog(about).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitFor(() -> about.getString(R.string.tip_download_success).equals(ShadowToast.getTextOfLatestToast()));
		File apk = new File(Environment.getExternalStorageDirectory(), "download/EOffice.apk");
		// The saved file must start with the marker the test server serves for the newer version.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("EOffice-apk-2"));
		NotificationManager notifications = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted for the finished download.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void aboutUpdateCheckTellsLatestVersionOrFailure() {
		// Built without logging in, so the update check runs without a session.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ListView list = (ListView) about.findViewById(R.id.listViewAboutList);
		// With the server's latest version code equal to the app's, the check reports the app as
		// up to date.
		server.setLatestVersionCode(1);
		shadowOf(list).performItemClick(0);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(about.getString(R.string.tip_is_lastest_version), ShadowToast.getTextOfLatestToast());

		// With the server stopped, the same row toasts the check-failed text instead.
		server.stop();
		shadowOf(list).performItemClick(0);
		waitFor(() -> about.getString(R.string.error_update_checking).equals(ShadowToast.getTextOfLatestToast()));
	}
}
