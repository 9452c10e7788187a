package com.gartezo.easyweb.office;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.dao.impl.BaseDao;
import com.gartezo.easyweb.office.ui.activitiy.LoginActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import oaserver.OaServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the OA server stand-in and points the app's HTTP at it through the JVM proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected OaServer server;

	@Before
	public void startServer() throws Exception {
		server = OaServer.start(0);
		// HttpURLConnection obeys these JVM properties, so requests to any http host, e.g.
		// office.example, reach this local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// the app's static state outlives one Robolectric test: start each test like a fresh process
		Global.setToken(null);
		Global.setUser(null);
		// The field name must match BaseDao's static map; renaming it makes every test fail with
		// NoSuchFieldException.
		Field caches = BaseDao.class.getDeclaredField("caches");
		caches.setAccessible(true);
		((Map<?, ?>) caches.get(null)).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (network replies arrive from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// A single 10-second deadline covers the whole wait, not each pass.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Runs main-thread work that worker threads posted; the sleep then gives them time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through the login screen, as a user does. */
	protected static LoginActivity login(String userCode, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(userCode);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		// Returns without waiting; callers wait for isFinishing, which marks a successful login.
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	protected static void loginAsZhangsan() {
		Activity activity = login("zhangsan", "123456");
		waitFor(activity::isFinishing);
	}
}
