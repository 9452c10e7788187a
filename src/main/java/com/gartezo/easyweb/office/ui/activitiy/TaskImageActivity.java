/*
 * Shows a process-instance image for the id passed in the "id" intent extra. onCreate sets up a
 * navigator bar whose back button finishes the screen. It then starts a worker thread that
 * requests the image with the login token and decodes the response body into a Bitmap. That thread
 * sends exactly one message through the handler, carrying either the bitmap or null in obj, and
 * handleMessage then either shows the image or toasts an error.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 流程图：显示主办任务的流程实例图
 */
public class TaskImageActivity extends Activity {

	private NavigatorBar navigatorBar;
	private ImageView imageProcess;

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread during activity construction. Messages sent from the download thread are therefore
	 * handled where imageProcess may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// obj stays null when the response code is not 200, when an IOException is thrown, or
			// when the body cannot be decoded as an image; every one of these ends in the toast.
			Bitmap bitmap = (Bitmap) msg.obj;
			if (bitmap != null) {
				imageProcess.setImageBitmap(bitmap);
			} else {
				Toast.makeText(TaskImageActivity.this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_image);

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_task_image);
		navigatorBar.setTitle("流程图");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		imageProcess = (ImageView) findViewById(R.id.imageProcess);

		// 在工作线程中下载流程图
		final String id = getIntent().getStringExtra("id");
		// The request runs off the main thread because Android rejects network calls made there.
		new Thread() {
			@Override
			public void run() {
				// obtainMessage ties msg to this handler, so the sendMessage below delivers it
				// back to the main thread.
				Message msg = handler.obtainMessage();
				try {
					String url = "http://oa-server.example/oa/Task_processImage.do?actInstId="
							+ URLEncoder.encode(id, "UTF-8") + "&token=" + Global.getToken();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						msg.obj = BitmapFactory.decodeStream(in);
						in.close();
					}
					conn.disconnect();
				} catch (IOException e) {
					// 下载失败时不带图片，由handler提示
				}
				// The message is sent even after a failure, so the user always gets either the
				// image or the error toast.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
