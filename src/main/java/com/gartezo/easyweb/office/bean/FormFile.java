/*
 * Describes one file to upload: the name to send, the local File, the form parameter it goes under
 * and its content type. All four are set once through the constructor and read through getters.
 */
package com.gartezo.easyweb.office.bean;

import java.io.File;

/**
 * 上传的文件
 */
public class FormFile {
	private String filename;
	private File file;
	private String parameterName;
	private String contentType;

	public FormFile(String filename, File file, String parameterName,
			String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
