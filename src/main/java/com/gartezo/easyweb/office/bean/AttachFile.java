/*
 * Serializable value holder for one attachment's id, file name, description, upload date, uploader
 * name and size, with a getter and setter for each.
 */
package com.gartezo.easyweb.office.bean;

import java.io.Serializable;

/**
 * 附件
 */
public class AttachFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fileName;
	private String fileDesc;
	/**
	 * Kept as a string; nothing here parses it as a date.
	 */
	private String uploadDate;
	private String userName;
	/**
	 * An int, so a size above Integer.MAX_VALUE cannot be stored.
	 */
	private int fileSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public String getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(String uploadDate) {
		this.uploadDate = uploadDate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
}
