/*
 * Checks WebActivity's JavaScript bridge after a login; a page calls exec(plugin, action, args,
 * callbackId) on it to reach native plug-ins. The Token plug-in answers "current" with the login
 * token by loading a cordova.callbackFromNative call into the WebView. exec returns false for an
 * unknown action or an unknown plug-in. The Download plug-in saves an attachment by id under the
 * external storage download folder. It toasts success or failure and posts a notification whose
 * intent views the saved file.
 */
package com.gartezo.easyweb.office;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.ui.activitiy.WebActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebContainerTest extends ServerTestBase {

	private WebActivity activity;
	private WebView webView;

	/** The bridge a page's script reaches the plug-ins through. */
	private WebActivity.Bridge openBridge() {
		loginAsZhangsan();
		activity = Robolectric.buildActivity(WebActivity.class).setup().get();
		webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The bridge is fetched by the name "cordovaBridge" it is registered under on the WebView.
		return (WebActivity.Bridge) shadowOf(webView).getJavascriptInterface("cordovaBridge");
	}

	@Test
	public void tokenPluginAnswersCurrentTokenToPageAndUnknownCallsAnswerFalse() {
		WebActivity.Bridge bridge = openBridge();
		assertTrue(bridge.exec("Token", "current", "[]", "cb1"));
		// The answer is posted to the WebView, so the looper must run before it shows up as the
		// last loaded URL; true and 1 mark success, and the token is passed as a quoted string.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:cordova.callbackFromNative('cb1',true,1,\"" + Global.getToken() + "\")",
				shadowOf(webView).getLastLoadedUrl());

		assertFalse(bridge.exec("Token", "refresh", "[]", "cb2"));
		assertFalse(bridge.exec("Camera", "current", "[]", "cb3"));
	}

	@Test
	public void downloadPluginSavesAttachmentByIdAndNotificationOpensIt() throws Exception {
		WebActivity.Bridge bridge = openBridge();
		// The arguments are a JSON array of attachment id and file name, and the file is saved as
		// download/name.
		assertTrue(bridge.exec("Download", "file", "[\"f1\",\"name\"]", "cb1"));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("文件下载成功!", ShadowToast.getTextOfLatestToast());
		File file = new File(Environment.getExternalStorageDirectory(), "download/name");
		// The saved bytes must equal the attachment's text repeated six times.
		assertArrayEquals("国庆放假安排：10月1日至10月7日放假调休，共7天。\n".repeat(6).getBytes(UTF_8), Files.readAllBytes(file.toPath()));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());

		int toasts = ShadowToast.shownToastCount();
		// exec still accepts an unknown id such as f9, but the download then ends in the failure
		// toast.
		assertTrue(bridge.exec("Download", "file", "[\"f9\",\"gone\"]", "cb2"));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("文件下载失败!", ShadowToast.getTextOfLatestToast());
	}
}
