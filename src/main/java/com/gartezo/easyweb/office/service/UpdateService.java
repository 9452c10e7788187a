/*
 * Asks the server whether a newer build exists by sending the current version code, then reacts on
 * the Handler. If the response says an update is pending, a confirm dialog offers OK, which starts
 * downloadLastestApp; otherwise a toast may say the app is current. showNoUpdateTip lets callers
 * suppress that "already latest" toast, while a failed check is always toasted.
 */
package com.gartezo.easyweb.office.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.AttachFile;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.util.LogUtil;
import com.gartezo.easyweb.office.util.NetUtil;

public class UpdateService {
	public static void checkUpdate(final Context context,
			final boolean showNoUpdateTip, final Intent... args) {
		String updateUrl = "http://oa.example/oa/Index_checkUpadte.do?v="
				+ Global.getVersionCode(context);
		NetUtil.get(context, updateUrl, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Response resp = NetUtil.getResponse(msg);
				if (resp.isSuccess()) {
					// The isUpate entry of the extra data is cast directly to Boolean, so a
					// successful response is expected to carry it as a boolean.
					boolean hasUpdate = (Boolean) resp.getExtraData().get(
							"isUpate");
					LogUtil.d("是否需要更新:" + hasUpdate);
					if (hasUpdate) {
						new AlertDialog.Builder(context)
								.setTitle(
										context.getString(R.string.tip_lastest_version_confirm))
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton(
										context.getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												downloadLastestApp(context);
											}

										})
								.setNegativeButton(
										context.getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					} else if (showNoUpdateTip) {
						Toast.makeText(context,
								context.getString(R.string.tip_is_lastest_version),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context,
							context.getString(R.string.error_update_checking),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 下载最新版本APP
	 */
	public static void downloadLastestApp(Context context) {
		// Describes the APK as an attachment named EOffice.apk with id 1, which DownloadService
		// receives together with the context, passed for both of its first two arguments.
		AttachFile appFile = new AttachFile();
		appFile.setFileName("EOffice.apk");
		appFile.setId("1");
		DownloadService downloader = new DownloadService(context, context,
				appFile);
		downloader.download("http://oa.example/oa/apk/EOffice.apk");
	}
}
