/*
 * Downloads an attachment for the web layer. execute takes an attachment id and a file name, shows
 * a status-bar notification and starts a background thread. That thread fetches the file over HTTP
 * with the current login token, writes it under the external storage download directory, and
 * updates the same notification with percent progress. When it finishes it posts a message to
 * handler, which shows a toast and, on success, makes the notification open the saved file. Every
 * download uses the same notification fields and notification id 0.
 */
package com.gartezo.easyweb.office.plugin;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.ui.activitiy.WebActivity;
import com.gartezo.easyweb.office.util.FileUtil;
import com.gartezo.easyweb.office.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadPlugin extends CordovaPlugin {
	// 通知管理者
	private NotificationManager downloadNotificationManager;
	// 通知
	private Notification downloadNotification;
	// 下载意图
	private Intent downloadIntent;
	// PendingIntent
	private PendingIntent downloadPendingIntent;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the plugin. The download thread reports its result only through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Bundle data = msg.getData();
			switch (what) {
			// Points the finished notification at the intent from FileUtil.openFile for the saved
			// path, so tapping it opens the file.
			case DOWNLOAD_COMPLETE:
				message("文件下载成功!");
				String filename = data.getString("filename");
				String path = data.getString("path");
				Intent intent = FileUtil.openFile(path);
				PendingIntent pendingIntent = PendingIntent.getActivity(cordova
						.getActivity(), 0, intent, 0);
				downloadNotification.setLatestEventInfo(cordova.getActivity(),
						filename, "100%", pendingIntent);
				downloadNotificationManager.notify(0, downloadNotification);
				break;
			case DOWNLOAD_FAILED:
				message("文件下载失败!");
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Values of Message.what that DownloadRunable sends to handler.
	 */
	public final static int DOWNLOAD_COMPLETE = 1;
	public final static int DOWNLOAD_FAILED = -1;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		boolean flag = false;
		// Only the "file" action is handled: args[0] is the attachment id and args[1] the file
		// name, and any other action returns false. callbackContext is never used, so the web side
		// learns the outcome only through the toast and the notification.
		if (action.equals("file")) {
			String fileId = args.getString(0);
			LogUtil.d("附件ID : " + fileId);
			String filename = args.getString(1);
			LogUtil.d("附件名: " + filename);
			initNotification(filename);
			DownloadRunable runable = new DownloadRunable(fileId, filename);
			new Thread(runable).start();
			flag = true;
		}

		return flag;
	}

	public void message(String msg) {
		Toast.makeText(cordova.getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Must run before the thread starts, because the thread updates the notification, manager and
	 * pending intent set here. Tapping the notification while the download runs opens WebActivity.
	 */
	private void initNotification(String filename) {
		Activity activity = cordova.getActivity();
		downloadIntent = new Intent(activity, WebActivity.class);
		downloadPendingIntent = PendingIntent
				.getActivity(activity, 0, downloadIntent, 0);
		downloadNotification = new Notification();
		downloadNotification.icon = android.R.drawable.arrow_down_float;
		downloadNotification.tickerText = "开始下载 " + filename + " ...";
		downloadNotification.setLatestEventInfo(activity, "文件下载", "0%",
				downloadPendingIntent);

		downloadNotificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadNotificationManager.notify(0, downloadNotification);
	}

	class DownloadRunable implements Runnable {
		private String fileId;
		private String filename;

		public DownloadRunable(String fileId, String filename) {
			this.fileId = fileId;
			this.filename = filename;
		}

		@Override
		public void run() {

			// Files are saved in download under the external storage root with the given name, so
			// a second download with the same name replaces the first.
			String dirName = Environment.getExternalStorageDirectory().getPath()
					+ "/download";
			LogUtil.d("附件下载存放目录 ：" + dirName);
			String url = "http://office.example/oa/AttachmentBLH_download.do?token="
					+ Global.getToken() + "&id=" + fileId;
			// 创建路径
			File dir = new File(dirName);
			if (!dir.exists()) {
				dir.mkdirs();
				LogUtil.d("文件下载存放目录不存在，创建目录" + dirName);
			}

			File file = new File(dirName, filename);
			FileOutputStream out = null;
			InputStream in = null;
			// The message is obtained before the request so that both the success path and the
			// failure path can send it. Its bundle carries the name and path that handler reads on
			// success.
			Message msg = handler.obtainMessage();
			Bundle data = msg.getData();
			data.putString("filename", filename);
			data.putString("path", file.getPath());
			try {
				URL url1 = new URL(url);
				HttpURLConnection uconn = (HttpURLConnection) url1
						.openConnection();
				uconn.setRequestMethod("GET");
				uconn.connect();
				LogUtil.d("开始下载文件(" + filename + ")...");
				in = uconn.getInputStream();
				byte[] buffer = new byte[1024];
				int totalReaded = 0;
				// getContentLength gives -1 when the server sends no length, and in that case
				// progress stays at 0.
				int fileSize = uconn.getContentLength();
				out = new FileOutputStream(file);
				int readed = 0;
				int progress = 0;
				while ((readed = in.read(buffer)) > 0) {
					out.write(buffer, 0, readed);
					totalReaded += readed;
					// 服务器未返回文件长度时不计算进度
					if (fileSize > 0) {
						// The 100L keeps the product in long arithmetic. For a 30,000,000-byte
						// file with 25,000,000 bytes read, the product is 2,500,000,000, past the
						// int range, and the result is 83.
						progress = (int) (totalReaded * 100L / fileSize);
					}
					// The notification is reposted after every read of up to 1024 bytes, not only
					// when the percentage changes.
					downloadNotification.setLatestEventInfo(cordova
							.getActivity(),
							"正在下载 " + filename + " ...", progress + "%",
							downloadPendingIntent);
					downloadNotificationManager.notify(0, downloadNotification);
					LogUtil.d("文件下载进度:" + progress);
				}
				out.close();
				LogUtil.d("文件下载结束(" + filename + ")！");
				in.close();
				uconn.disconnect();
				msg.what = DOWNLOAD_COMPLETE;
				msg.setData(data);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}
		}
	}
}
