/*
 * Downloads one attachment into the "download" folder of external storage on a background thread,
 * showing progress in a status-bar notification with id 0. download stores the URL, builds the
 * notification, and then starts DownloadRunable, which reads url, attachFile and the notification
 * fields. Results go back through the handler field, which is created during construction and so
 * runs on the constructing thread's Looper. On success it points the notification at an intent
 * that opens the file; on failure it shows a toast.
 */
package com.gartezo.easyweb.office.service;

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
import com.gartezo.easyweb.office.bean.AttachFile;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.util.FileUtil;
import com.gartezo.easyweb.office.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能: 下载管理类
 */
public class DownloadService {
	
	private Context context;
	
	/**
	 * Only the class of this context is used, as the target of the notification's initial intent.
	 */
	private Context currentActivity;
	
	private String url;
	
	private PendingIntent downloadPendingIntent;

	private Intent downloadIntent;
	
	private Notification downloadNotification;

	private NotificationManager downloadNotificationManager;
	
	private AttachFile attachFile;
	
	/**
	 * DOWNLOAD_COMPLETE and DOWNLOAD_FAILED are the what codes the runnable sends and the handler
	 * switches on.
	 */
	public static final int DOWNLOAD_COMPLETE = 1;
	
	public static final int DOWNLOAD_FAILED = -1;
	
	public DownloadService(Context context, Context currentActivity, AttachFile attachFile) {
		this.context = context;
		this.currentActivity = currentActivity;
		this.attachFile = attachFile;
	}
	
	/**
	 * 功能： 下载文件
	 * 
	 * @param url 下载地址
	 */
	public void download(String url)
	{
		// The URL and notification must exist before the thread starts, because the runnable reads
		// both.
		this.url = url;
		this.initNotification();
		new Thread(new DownloadRunable()).start();
	}
	
	/**
	 * 功能： 初始化通知栏
	 */
	private void initNotification()
	{
		// While the download runs, tapping the notification reopens the current activity's class.
		downloadIntent = new Intent(context, currentActivity.getClass());
        downloadPendingIntent = PendingIntent.getActivity(context, 0, downloadIntent, 0);
        // 创建一个Notification
        downloadNotification = new Notification();
        downloadNotification.icon = android.R.drawable.arrow_down_float;
        downloadNotification.tickerText = "开始下载 " + attachFile.getFileName() + " ...";
        downloadNotification.setLatestEventInfo(context, "文件下载", "0%", downloadPendingIntent);
     // 把Notification传递给NotificationManager
        downloadNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every update, including the one from the handler, reuses id 0, so each replaces the
        // previous one; two downloads at once share a single notification.
        downloadNotificationManager.notify(0, downloadNotification);
	}
	
	
	/**
	 * 功能: 下载任务
	 *
	 */
	class DownloadRunable implements Runnable
	{

		@Override
		public void run() {
			String dirName = Environment.getExternalStorageDirectory().getPath() + "/download";
			LogUtil.d("附件下载存放目录 ："+ dirName);
			// The token and attachment id are appended as a query string that starts with "?".
			String downloadUrl = url + "?token=" + Global.getToken() +"&id="+attachFile.getId();
			File dir = new File(dirName);
	        if(!dir.exists()){
	        	dir.mkdirs();
	        	LogUtil.d("文件下载存放目录不存在，创建目录"+ dirName);
	        }
	        // The file is named after the attachment, and FileOutputStream overwrites an existing
	        // file of that name.
	        File file = new File(dirName,attachFile.getFileName());
	      	InputStream in = null;
	      	InputStreamReader reader = null;
	      	BufferedReader bufferedReader = null;
			StringBuffer bufferStr = new StringBuffer();
			HttpURLConnection uconn = null;
			FileOutputStream out = null;
			// The message is prepared before the request, so every outcome sends the same message
			// object and the success path keeps filename and path.
			Message msg = handler.obtainMessage();
			Bundle data = msg.getData();
			data.putString("filename", attachFile.getFileName());
			data.putString("path", file.getPath());
			try{
				URL link = new URL(downloadUrl);
				uconn = (HttpURLConnection) link.openConnection();
				int responseCode = uconn.getResponseCode();
				// Only 200 counts as success; any other code reads the error body instead.
				if(responseCode == 200)
				{
					LogUtil.d("开始下载文件("+ attachFile.getFileName() + ")...");
					in = uconn.getInputStream();
					byte[] buffer = new byte[1024 * 4];
					int len = 0;
					int byteReaded = 0;
					int fileSize = uconn.getContentLength();
					out = new FileOutputStream(file);
					while((len = in.read(buffer)) > 0){
						out.write(buffer, 0, len);
						byteReaded += len;
						// 服务器未返回文件长度时不计算进度
						int current = fileSize > 0 ? (int) (byteReaded * 100L / fileSize) : 0;
						// The notification updates only on multiples of 5. With 4 KB reads a
						// percentage can be skipped or repeated, and an unknown length updates on
						// every read at 0%.
						if(current % 5 == 0){
							downloadNotification.setLatestEventInfo(context, attachFile.getFileName() +" ...", current +"%", downloadPendingIntent);
							downloadNotificationManager.notify(0, downloadNotification); 
						}
						LogUtil.d("文件下载进度:" + current);
					}
					out.flush();
					LogUtil.d("文件下载结束("+ attachFile.getFileName() + ")！");
					msg.what = DOWNLOAD_COMPLETE;
					msg.setData(data);
					handler.sendMessage(msg);
				}
				else {
					in = uconn.getErrorStream();
					// If the error stream is null, creating the reader throws, and the catch sends
					// DOWNLOAD_FAILED without a "msg" entry.
					reader = new InputStreamReader(in);
					bufferedReader = new BufferedReader(reader);
					String retValue = null;
					while ((retValue = bufferedReader.readLine()) != null) {
						bufferStr.append(retValue);
					}
					// The server's error body becomes the notification title.
					downloadNotification.setLatestEventInfo(context, bufferStr.toString(), "如有需要，请联系管理员", downloadPendingIntent);
					downloadNotificationManager.notify(0, downloadNotification); 
					msg.what = DOWNLOAD_FAILED;
					// The new bundle carries only "msg", which the handler shows in place of its
					// default text.
					Bundle bundle = new Bundle();
					bundle.putString("msg", bufferStr.toString());
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}catch (Exception e) {
				e.printStackTrace();
				msg.what = DOWNLOAD_FAILED;
				handler.sendMessage(msg);
			}finally{
				try {
					if(out != null) out.close();
				}catch (Exception e) {e.printStackTrace(); }
				try {
					if(in != null) in.close();
				}catch (Exception e) {e.printStackTrace(); }
				try {
					if(bufferedReader != null) bufferedReader.close();
				}catch (Exception e) {e.printStackTrace(); }
				try {
					if(reader != null) reader.close();
				}catch (Exception e) {e.printStackTrace(); }
				if(uconn != null) uconn.disconnect();
			}
		}
	}
	
	/**
	 * 功能: 文件下载消息处理
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Bundle data = msg.getData();
			String msgStr = null;
			switch(what)
			{
				case DOWNLOAD_COMPLETE:
					Toast.makeText(context, context.getString(R.string.tip_download_success), Toast.LENGTH_SHORT).show();
					String filename = data.getString("filename");
					String path = data.getString("path");
					// FileUtil.openFile builds the intent for the saved path, and that intent
					// replaces the notification's target so tapping opens the file.
					Intent intent = FileUtil.openFile(path);
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,intent, 0);
					downloadNotification.setLatestEventInfo(context, filename, "100%", pendingIntent);
					downloadNotificationManager.notify(0, downloadNotification);
					break;
				case DOWNLOAD_FAILED:
					if(data.containsKey("msg")) msgStr = data.getString("msg");
					else msgStr = context.getString(R.string.error_download);
					Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
}
