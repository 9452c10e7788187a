/*
 * Shows one notice passed as the "notice" extra: its title, publisher, publish time, department
 * and HTML content. It has a back button and, when the notice has attachments, an attachment
 * button that opens NoticeAttachmentActivity with the same notice.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.gartezo.easyweb.office.bean.Notice;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * 新闻公告详情页面
 **/
public class NoticeDetailActivity extends Activity {

	private Notice notice;
	private NavigatorBar navigatorBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_notice_detail);

		notice = (Notice) getIntent().getSerializableExtra("notice");

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_task_notice_detail);
		navigatorBar.setTitle(getString(R.string.notice));

		navigatorBar.addButton(getString(R.string.back), "back", -1);
		// Only notices with a positive attachment count get the attachment button, so the
		// listener's "attachment" branch can fire only for them.
		if(notice.getAttachmentSize()>0){
			navigatorBar.addButton(getString(R.string.attachment), "attachment", 1);
		}

		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				} else if (buttonKey.equals("attachment")) {
					Intent intent = new Intent(NoticeDetailActivity.this,
							NoticeAttachmentActivity.class);
					intent.putExtra("notice", notice);
					startActivity(intent);
				}
			}
		});

		TextView textViewTitle = (TextView) findViewById(R.id.title);
		textViewTitle.setText(notice.getTitle());

		TextView textViewUserName = (TextView) findViewById(R.id.username);	
		// These string resources take the field value as a format argument.
		textViewUserName.setText(getString(R.string.publisher,notice.getUserName()));

		TextView textViewPublishDate = (TextView) findViewById(R.id.publishDate);
		textViewPublishDate.setText(getString(R.string.publish_time,notice.getPublishDate()));

		TextView textViewDepartment = (TextView) findViewById(R.id.department);
		textViewDepartment.setText(getString(R.string.publish_department,notice.getDepartment()));

		TextView textViewContent = (TextView) findViewById(R.id.content);
		// The content is parsed as HTML, so any markup in it is rendered rather than shown as
		// text.
		textViewContent.setText(Html.fromHtml(notice.getContent()));
	}
}
