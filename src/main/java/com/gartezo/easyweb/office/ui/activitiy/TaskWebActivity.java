/*
 * Loads a task-handling page into the inherited WebView, built from the "page" and "task" intent
 * extras. It also exposes handled() to the page's script under the name taskPage, so the page can
 * close this screen with result code 1.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.gartezo.easyweb.office.bean.Task;

/**
 * 任务办理页面，页面办理完毕后返回结果1
 */
public class TaskWebActivity extends WebActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Task task = (Task) getIntent().getSerializableExtra("task");
		String page = getIntent().getStringExtra("page");
		// The interface is registered before loadUrl, so the object exists when the page loads.
		webView.addJavascriptInterface(this, "taskPage");
		webView.loadUrl("http://office.example/oa/" + page + "?taskId=" + task.getId());
	}

	/**
	 * 页面报告任务已办理
	 */
	@JavascriptInterface
	public void handled() {
		setResult(1);
		finish();
	}
}
