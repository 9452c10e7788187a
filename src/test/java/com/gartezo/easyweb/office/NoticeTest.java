/*
 * Tests notices. The task screen's notice tab and the notice screen both load a list from the test
 * server, and tapping a row opens a detail screen. The detail screen's attachment control opens
 * the attachment screen for that notice. The attachment screen lists files and downloads one to
 * external storage, then posts a notification whose intent views the file. DownloadService is also
 * driven directly, to show the server's error text for a missing attachment. Asynchronous loads
 * are awaited with waitFor and the main looper before any views are read.
 */
package com.gartezo.easyweb.office;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gartezo.easyweb.office.bean.AttachFile;
import com.gartezo.easyweb.office.bean.Notice;
import com.gartezo.easyweb.office.service.DownloadService;
import com.gartezo.easyweb.office.ui.activitiy.FragmentTaskActivity;
import com.gartezo.easyweb.office.ui.activitiy.NoticeActivity;
import com.gartezo.easyweb.office.ui.activitiy.NoticeAttachmentActivity;
import com.gartezo.easyweb.office.ui.activitiy.NoticeDetailActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NoticeTest extends ServerTestBase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row of a loaded notice list and opens the detail screen it asks for. */
	private static NoticeDetailActivity open(Activity from, ListView list, int position) {
		// Lets the list lay out so that getChildAt returns the row to click.
		shadowOf(Looper.getMainLooper()).idle();
		// Clears earlier started intents so that the next one read is the one this click starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Passes the row view and uses the position as both the position and the id.
		list.performItemClick(list.getChildAt(position), position, position);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NoticeDetailActivity.class, intent).setup().get();
	}

	@Test
	public void noticeTabOpensDetailAndItsAttachments() {
		loginAsZhangsan();
		FragmentTaskActivity tasks = Robolectric.buildActivity(FragmentTaskActivity.class).setup().get();
		((TabWidget) tasks.findViewById(R.id.tabWidgetTask)).getChildTabViewAt(2).performClick();
		ListView list = (ListView) tasks.findViewById(R.id.listViewNewNotice);
		waitFor(() -> list.getAdapter() != null);
		// The test server returns two notices.
		assertEquals(2, list.getAdapter().getCount());

		NoticeDetailActivity detail = open(tasks, list, 0);
		assertEquals("关于国庆放假的通知", text(detail, R.id.title));
		assertEquals("发布人：行政部", text(detail, R.id.username));
		assertEquals("发布时间：2026-09-25 10:00", text(detail, R.id.publishDate));
		assertEquals("发布部门：行政部", text(detail, R.id.department));
		assertEquals("各位同事：", text(detail, R.id.content).split("\n")[0]); // HTML rendered, no tags

		// The attachment control is found by its tag inside the navigator; clicking it starts the
		// attachment screen with the notice as a serializable extra.
		detail.findViewById(R.id.navigator_task_notice_detail).findViewWithTag("attachment").performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(NoticeAttachmentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("n1", ((Notice) next.getSerializableExtra("notice")).getId());
	}

	@Test
	public void noticeScreenNeedsLoginAndOffersAttachmentsOnlyWhenThereAreSome() {
		// Opened before any login, so the load fails and a failure toast is shown.
		Robolectric.buildActivity(NoticeActivity.class).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

		loginAsZhangsan();
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.listViewNewNotice);
		waitFor(() -> list.getAdapter() != null);
		NoticeDetailActivity detail = open(notices, list, 1);
		assertEquals("十月例会安排", text(detail, R.id.title));
		// The second notice has no attachments, so no view in the navigator carries the attachment
		// tag.
		assertNull(detail.findViewById(R.id.navigator_task_notice_detail).findViewWithTag("attachment"));
	}

	@Test
	public void attachmentDownloadStoresServerBytesAndNotificationOpensFile() throws Exception {
		loginAsZhangsan();
		Notice notice = new Notice();
		notice.setId("n1");
		NoticeAttachmentActivity activity = Robolectric.buildActivity(NoticeAttachmentActivity.class,
				new Intent().putExtra("notice", notice)).setup().get();
		LinearLayout files = (LinearLayout) activity.findViewById(R.id.layoutAttachment);
		// Two attachment rows are added to the layout once the server's list arrives.
		waitFor(() -> files.getChildCount() == 2);
		assertEquals("文件名：值班表.txt", ((TextView) files.getChildAt(1).findViewById(R.id.fileName)).getText().toString());
		// The second file's size is shown in whole kilobytes, here 0.
		assertEquals("文件大小：0KB", ((TextView) files.getChildAt(1).findViewById(R.id.fileSize)).getText().toString());

		files.getChildAt(0).findViewById(R.id.btnDownload).performClick();
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		File file = new File(Environment.getExternalStorageDirectory(), "download/放假安排.txt");
		// The saved bytes must equal the server's content exactly: one line repeated six times,
		// encoded as UTF-8.
		assertArrayEquals("国庆放假安排：10月1日至10月7日放假调休，共7天。\n".repeat(6).getBytes(UTF_8), Files.readAllBytes(file.toPath()));

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's content intent is a PendingIntent, and its saved intent views the
		// downloaded file through its file URI.
		Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
	}

	@Test
	public void missingAttachmentToastsServerText() {
		loginAsZhangsan();
		// A plain Activity is passed as both of DownloadService's context arguments.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttachFile missing = new AttachFile();
		missing.setId("f9");
		missing.setFileName("gone.txt");
		// Requests an attachment id the test server does not hold, so the server's error text is
		// shown as a toast.
		new DownloadService(activity, activity, missing).download("http://office.example/oa/AttachmentBLH_downloadNoticeAttachment.do");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("附件不存在", ShadowToast.getTextOfLatestToast());
	}
}
