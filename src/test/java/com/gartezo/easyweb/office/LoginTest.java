/*
 * Covers the login screen against the test server. The tests check the manifest's launcher entry,
 * and a successful login that stores the token and user and then opens the main screen. They also
 * cover a refused login, the remembered user list and the back key. Each test builds its own
 * LoginActivity through the base class's login helper. Server replies arrive asynchronously, so
 * each result is awaited with waitFor before asserting.
 */
package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.service.UserService;
import com.gartezo.easyweb.office.ui.activitiy.LoginActivity;
import com.gartezo.easyweb.office.ui.activitiy.MainActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

	@Test
	public void launcherStartsLoginFormFromResources() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Resolves the launcher intent through the package manager, so the manifest, not the test,
		// decides which screen starts; the first match must be the login screen.
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
		assertTrue(activity.findViewById(R.id.username) instanceof AutoCompleteTextView);
		assertTrue(activity.findViewById(R.id.password) instanceof EditText);
		assertEquals("登录", ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
	}

	@Test
	public void seededUserLogsInAndOpensMain() {
		LoginActivity activity = login("zhangsan", "123456");
		waitFor(activity::isFinishing);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After success the token is held both in Global and in the stored login user, and the two
		// must match.
		assertNotNull(Global.getToken());
		SysUser stored = new UserService(activity).getLoginUser();
		assertEquals("zhangsan", stored.getUsercode());
		assertEquals("张三", stored.getUsername());
		assertEquals(Global.getToken(), stored.getToken());
		assertEquals("研发部", Global.getUser(activity).getDepartment());
	}

	@Test
	public void wrongPasswordToastsServerMessageAndStays() {
		LoginActivity activity = login("zhangsan", "wrong");
		waitFor(() -> ShadowToast.getLatestToast() != null);

		// The server's message is followed by its code, here -2.
		assertEquals("用户名或密码错误 -2", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A refused login leaves no token set.
		assertNull(Global.getToken());
	}

	@Test
	public void nextStartPrefillsLastUserAndSuggestsEarlierOnes() {
		// Two successful logins in a row; on the next start the later user is pre-filled and both
		// appear as suggestions.
		waitFor(login("lisi", "654321")::isFinishing);
		waitFor(login("zhangsan", "123456")::isFinishing);

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AutoCompleteTextView userCode = (AutoCompleteTextView) again.findViewById(R.id.username);
		assertEquals("zhangsan", userCode.getText().toString());
		assertEquals(2, userCode.getAdapter().getCount());
	}

	@Test
	public void firstBackPressAsksForASecond() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// One back press shows the exit hint and does not finish the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertEquals(activity.getString(R.string.tip_app_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
