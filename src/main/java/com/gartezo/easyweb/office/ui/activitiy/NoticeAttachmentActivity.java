/*
 * Lists the attachments of the notice passed in as the "notice" extra and downloads one when its
 * button is tapped. onCreate posts the notice id to the server. The handler parses the "files"
 * entry into AttachFile objects and inflates one row per file showing its name, its size and a
 * download button. Each button carries its file as its tag, and a click hands that file to a new
 * DownloadService. No progress dialog is shown, and an empty list adds no rows and no message.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.AttachFile;
import com.gartezo.easyweb.office.bean.Notice;
import com.gartezo.easyweb.office.service.DownloadService;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻公告附件下载
 **/
public class NoticeAttachmentActivity extends Activity {

	private Notice notice;
	private NavigatorBar navigatorBar;
	private LinearLayout layoutAttachment;

	/**
	 * Set in onCreate before the request is sent; the handler uses it to inflate the rows.
	 */
	private LayoutInflater inflater;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Response response = NetUtil.getResponse(msg);
			if (response.isSuccess()) {

				Object json = response.getExtraData().get("files");
				List<AttachFile> files = parseToAttachFile(json);
				if (files.size() > 0) {
					View view = null;

					for (AttachFile file : files) {
						view = inflater.inflate(
								R.layout.task_notice_attachment_item, null);

						TextView tFileName = (TextView) view
								.findViewById(R.id.fileName);
						tFileName.setText(getString(R.string.file_name,
								file.getFileName()));

						TextView tFileSize = (TextView) view
								.findViewById(R.id.fileSize);
						String sFileSize = "";
						// Sizes are shown as whole units through integer division. For example,
						// 500 bytes gives 0KB. 5000000 bytes gives s = 4882, which is at least
						// 1024, so the label is 4882 / 1024 = 4MB.
						int s = file.getFileSize() / 1024;

						if (s < 1024) {
							sFileSize = s + "KB";
						} else {
							sFileSize = (s / 1024) + "MB";
						}
						tFileSize.setText(getString(R.string.file_size,
								sFileSize));

						Button btnDownload = (Button) view
								.findViewById(R.id.btnDownload);
						// The tag carries the file to the click listener, which reads it back from
						// the clicked view.
						btnDownload.setTag(file);
						btnDownload.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View view) {
								AttachFile file = (AttachFile)view.getTag();				
								if(file!=null){
									DownloadService downloadService = new DownloadService(NoticeAttachmentActivity.this,NoticeAttachmentActivity.this,file);
									String url = "http://office.example/oa/AttachmentBLH_downloadNoticeAttachment.do";	
									downloadService.download(url);

								}	
							}
						});
						
						// Rows are appended in response order, below any rows already in the
						// layout.
						layoutAttachment.addView(view);
					}

				}
			} else {
				Toast.makeText(NoticeAttachmentActivity.this,getString(R.string.error_loading), 
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_notice_attachment);
		inflater = getLayoutInflater();
		// The notice extra must be present, because loadAttachments reads its id without a null
		// check.
		notice = (Notice) getIntent().getSerializableExtra("notice");

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_task_notice_attachment);
		navigatorBar.setTitle(getString(R.string.attachment));

		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);

		loadAttachments(notice);
	}

	private void loadAttachments(Notice notice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", notice.getId());
		String url = "http://office.example/oa/Index_getNoticeAttanchment.do";
		NetUtil.accessWithPost(this, url, params, handler);
	}

	/**
	 * Same parsing rule as the notice list: null gives an empty list, and each element needs all
	 * six keys with fileSize as an int. A JSONException stops parsing and returns the files read
	 * before the failing element.
	 */
	private List<AttachFile> parseToAttachFile(Object json) {
		List<AttachFile> files = new ArrayList<AttachFile>();
		try {

			if (json != null) {
				JSONArray arr = new JSONArray(json.toString());
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = arr.getJSONObject(i);
					String id = obj.getString("id");
					String fileName = obj.getString("fileName");
					String fileDesc = obj.getString("fileDesc");
					String uploadDate = obj.getString("uploadDate");
					String userName = obj.getString("userName");
					int fileSize = obj.getInt("fileSize");
					//生成AttachFile对象
					AttachFile file = new AttachFile();
					file.setId(id);
					file.setFileName(fileName);
					file.setFileDesc(fileDesc);
					file.setUploadDate(uploadDate);
					file.setUserName(userName);
					file.setFileSize(fileSize);
					
					files.add(file);
				}
			}

		} catch (JSONException e) {
			// 解析出错时返回已解析的部分
		}
		return files;
	}
}
