/*
 * Builds an ACTION_VIEW intent for a local file, taking the MIME type from the file name's
 * extension.
 */
package com.gartezo.easyweb.office.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
	/**
	 * 按文件类型打开文件的Intent
	 */
	public static Intent openFile(String path) {
		File file = new File(path);
		String name = file.getName();
		// lastIndexOf gives -1 when there is no dot, so +1 gives 0 and the whole name is used as
		// the extension. For example, "Report.PDF" yields "pdf".
		String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent be started from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		return intent;
	}
}
