/*
 * Fetches the latest notices from the server, lists them and opens a detail screen for the tapped
 * one. onCreate shows a progress dialog and posts the request. The handler dismisses the dialog
 * and parses the "notices" entry of the reply into Notice objects. It then either installs a
 * NoticeListAdapter and shows the list, or shows a toast saying there are no notices or that
 * loading failed.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gartezo.easyweb.office.adapter.NoticeListAdapter;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.Notice;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity {

	private NavigatorBar navigatorBar;
	private ListView listViewNewNotice;
	private ProgressDialog progressDialog;
	/**
	 * Runs when NetUtil delivers the reply; progressDialog is set in onCreate before the post, so
	 * the dismiss here has a dialog to close.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			Response response = NetUtil.getResponse(msg);
			if (response.isSuccess()) {
				Object temp = response.getExtraData().get("notices");
				List<Notice> notices = parseToNotice(temp);
				if (notices.size() > 0) {

					adapter = new NoticeListAdapter(NoticeActivity.this, notices);
					
					listViewNewNotice.setAdapter(adapter);
					// The list is made visible only once a reply holds at least one notice.
					listViewNewNotice.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(NoticeActivity.this,getString(R.string.tip_notice_is_empty),Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NoticeActivity.this,getString(R.string.error_loading),Toast.LENGTH_SHORT).show();
			}

		}
	};
	
	/**
	 * Assigned only by the handler, and replaced on each successful non-empty reply.
	 */
	private NoticeListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_notice);

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_task_notice);
		navigatorBar.setTitle(getString(R.string.notice));

		navigatorBar.addButton(getString(R.string.task), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		// 获得列表
		listViewNewNotice = (ListView) findViewById(R.id.listViewNewNotice);
		// 设置item listener
		listViewNewNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's items are Notice objects. The tapped one goes to the detail screen
				// as the "notice" extra, which NoticeDetailActivity reads back with
				// getSerializableExtra.
				Notice notice = (Notice) parent.getAdapter().getItem(position);

				Intent intent = new Intent(NoticeActivity.this,
						NoticeDetailActivity.class);
				intent.putExtra("notice", notice);
				startActivity(intent);
			}

		});
			
		//获取最新公告
		progressDialog = ProgressDialog.show(this, "", getString(R.string.wait_loading));
		String url="http://office.example/oa/Index_getLastestNotice.do";
		// The request carries no parameters.
		NetUtil.accessWithPost(this, url, null, handler);
	}
	
	
	/**
	 * Parses a JSON array string into notices; null input gives an empty list. Each element needs
	 * all seven keys, with attachmentSize as an int, because getString and getInt throw when a key
	 * is missing. The catch keeps what came before the bad element: for three elements where the
	 * second lacks "department", only the first is returned.
	 */
	private List<Notice> parseToNotice(Object json){
		List<Notice> list=new ArrayList<Notice>();
		try {
			
			if(json!=null){
				JSONArray arr=new JSONArray(json.toString());
				int len=arr.length();
				for(int i=0;i<len;i++){
					JSONObject obj=arr.getJSONObject(i);
					String id=obj.getString("id");
					String title=obj.getString("title");
					String content=obj.getString("content");
					String userName=obj.getString("userName");
					String publishDate=obj.getString("publishDate");
					String department=obj.getString("department");
					int attachmentSize=obj.getInt("attachmentSize");
					
					Notice notice =new Notice();
					notice.setId(id);
					notice.setTitle(title);
					notice.setContent(content);
					notice.setUserName(userName);
					notice.setPublishDate(publishDate);
					notice.setDepartment(department);
					notice.setAttachmentSize(attachmentSize);
					list.add(notice);
				}
			}
			
		} catch (JSONException e) {
			// 解析出错时返回已解析的部分
		}
		return list;
	}

}
