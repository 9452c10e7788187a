package com.gartezo.easyweb.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.ui.activitiy.FragmentTaskActivity;
import com.gartezo.easyweb.office.ui.activitiy.NewTaskActivity;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.ui.activitiy.TaskImageActivity;
import com.gartezo.easyweb.office.ui.activitiy.TaskWebActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class TaskListTest extends ServerTestBase {

	private FragmentTaskActivity tasks;
	private ExpandableListView todo;

	/** Logs in and opens the task screen; the todo tab loads first. */
	private void openTodo() {
		loginAsZhangsan();
		// Drops the activity start left over from logging in, so later checks see only starts made
		// by the task screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		tasks = Robolectric.buildActivity(FragmentTaskActivity.class).setup().get();
		todo = (ExpandableListView) tasks.findViewById(R.id.listTaskTodo);
		waitFor(() -> todo.getExpandableListAdapter() != null);
	}

	/** Taps a todo task (group header first, as a user expands it) and waits for Task_transferPage's answer. */
	private IntentForResult tapTask(int group, int child) {
		// Counts the toasts first, so that a tip caused by this tap can be told apart from earlier
		// ones.
		int toasts = ShadowToast.shownToastCount();
		// The group is tapped first so it expands: a child of a collapsed group has no flat list
		// position to tap.
		todo.performItemClick(null, todo.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
		todo.performItemClick(null, todo.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// Waits for either outcome: an activity started for result when the task has a page, or a
		// new toast when it has none.
		waitFor(() -> shadowOf(tasks).peekNextStartedActivityForResult() != null || ShadowToast.shownToastCount() > toasts);
		// Gives null when only a toast came, which the no-page test relies on.
		return shadowOf(tasks).getNextStartedActivityForResult();
	}

	/** The page's script: POST token & id to Task_complete.do. */
	private static void completeOnServer(String taskId) throws Exception {
		// This host is never resolved directly: the http.proxyHost and proxyPort set in
		// ServerTestBase send the request to the local server.
		HttpURLConnection post = (HttpURLConnection) new URL("http://office.example/oa/Task_complete.do").openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The form body looks like token=<current token>&id=t1, so this must run after a login
			// has set the token.
			out.write(("token=" + Global.getToken() + "&id=" + taskId).getBytes("UTF-8"));
		}
		assertEquals(200, post.getResponseCode());
	}

	@Test
	public void tasksScreenShowsThreeTabsAndNewTaskButton() {
		openTodo();
		TabWidget tabs = (TabWidget) tasks.findViewById(R.id.tabWidgetTask);
		assertEquals(3, tabs.getTabCount());
		assertEquals("公告", ((TextView) tabs.getChildTabViewAt(2).findViewById(R.id.tab)).getText().toString());
		assertEquals(3, ((ViewPager) tasks.findViewById(R.id.pager)).getAdapter().getCount());

		tasks.findViewById(R.id.navigator_tasks).findViewWithTag("newTask").performClick();
		assertEquals(NewTaskActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void todoTaskOpensItsPageAndLeavesListWhenHandled() throws Exception {
		openTodo();
		assertEquals(2, todo.getExpandableListAdapter().getGroupCount());
		assertEquals(2, todo.getExpandableListAdapter().getChildrenCount(0));

		IntentForResult started = tapTask(0, 0);
		assertEquals(TaskWebActivity.class.getName(), started.intent.getComponent().getClassName());
		TaskWebActivity page = Robolectric.buildActivity(TaskWebActivity.class, started.intent).setup().get();
		// Takes the WebView as the first child of the activity's content view.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://office.example/oa/Task_page.do?taskId=t1", shadowOf(webView).getLastLoadedUrl());
		// The activity registers itself as the "taskPage" JavaScript interface, so the page's
		// script calls handled() on it.
		assertSame(page, shadowOf(webView).getJavascriptInterface("taskPage"));

		completeOnServer("t1"); // what the page's script does before it reports back
		// handled() finishes the page with result code 1.
		page.handled();
		assertTrue(page.isFinishing());
		assertEquals(1, shadowOf(page).getResultCode());

		// Passing result 1 back to the task screen makes the first group lose t1, going from two
		// children to one, while the server keeps t2 and t3.
		shadowOf(tasks).receiveResult(started.intent, shadowOf(page).getResultCode(), null);
		assertEquals(1, todo.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(Arrays.asList("t2", "t3"), server.todoTaskIds("zhangsan"));
	}

	@Test
	public void todoTaskWithoutPageTipsInDevelopAndBackKeepsTask() {
		openTodo();
		assertNull(tapTask(1, 0)); // 报销流程 has no handling page
		assertEquals(tasks.getString(R.string.tip_in_develop), ShadowToast.getTextOfLatestToast());

		IntentForResult started = tapTask(0, 1);
		// A cancelled result leaves the first group at two children.
		shadowOf(tasks).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, todo.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void todoTabToastsServerRefusalAndEmptyList() throws Exception {
		Robolectric.buildActivity(FragmentTaskActivity.class).setup(); // not logged in
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		// login returns the login screen, and waiting until it finishes means the login reply has
		// been handled.
		waitFor(login("lisi", "654321")::isFinishing);
		completeOnServer("t4"); // lisi's only task
		int toasts = ShadowToast.shownToastCount();
		tasks = Robolectric.buildActivity(FragmentTaskActivity.class).setup().get();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(tasks.getString(R.string.tip_task_todo_is_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hostedTaskOpensProcessImageOfItsInstance() {
		openTodo();
		((TabWidget) tasks.findViewById(R.id.tabWidgetTask)).getChildTabViewAt(1).performClick();
		ListView hosted = (ListView) tasks.findViewById(R.id.listViewTaskHost);
		waitFor(() -> hosted.getAdapter() != null);
		// One more idle after the adapter arrives lets the list create its row views, so
		// getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, hosted.getAdapter().getCount());
		assertEquals("张三的差旅报销", ((TextView) hosted.getChildAt(1).findViewById(R.id.taskSubject)).getText().toString());

		// Clicking row 1 starts the image screen with the instance id "act2" as its "id" extra.
		hosted.performItemClick(hosted.getChildAt(1), 1, 1);
		Intent intent = shadowOf(tasks).getNextStartedActivity();
		assertEquals("act2", intent.getStringExtra("id"));
		TaskImageActivity image = Robolectric.buildActivity(TaskImageActivity.class, intent).setup().get();
		ImageView view = (ImageView) image.findViewById(R.id.imageProcess);
		waitFor(() -> view.getDrawable() != null);
		// The image loads over the network, and its bitmap is 300 pixels wide as the server sends
		// it for act2.
		assertEquals(300, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());

		Robolectric.buildActivity(TaskImageActivity.class, new Intent().putExtra("id", "act9")).setup(); // no such instance
		// An unknown instance ends in the "加载失败" (load failed) toast.
		waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsArrivingAfterTheTaskScreenIsLeftAreDropped() {
		loginAsZhangsan();
		ActivityController<FragmentTaskActivity> screen = Robolectric.buildActivity(FragmentTaskActivity.class).setup();
		TabWidget tabs = (TabWidget) screen.get().findViewById(R.id.tabWidgetTask);
		tabs.getChildTabViewAt(1).performClick();
		tabs.getChildTabViewAt(2).performClick();
		// Destroys the screen while the hosted and notice lists are still loading; the test passes
		// if their late replies throw nothing.
		screen.pause().stop().destroy();
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end); // the replies reach fragments no longer attached
	}

	@Test
	public void hostedTabTipsWhenUserHostsNothing() {
		// wangwu hosts no tasks, so opening the hosted tab must toast tip_task_host_is_empty.
		waitFor(login("wangwu", "111111")::isFinishing);
		tasks = Robolectric.buildActivity(FragmentTaskActivity.class).setup().get();
		((TabWidget) tasks.findViewById(R.id.tabWidgetTask)).getChildTabViewAt(1).performClick();
		waitFor(() -> tasks.getString(R.string.tip_task_host_is_empty).equals(ShadowToast.getTextOfLatestToast()));
	}
}
