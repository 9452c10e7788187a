/*
 * Serializable value holder for one notice: id, title, body, author name, publish date, department
 * and attachment size, each with a getter and setter.
 */
package com.gartezo.easyweb.office.bean;

import java.io.Serializable;

/**
 * 新闻公告
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String userName;
	/**
	 * Kept as a string; the notice list adapter shows it without formatting.
	 */
	private String publishDate;
	private String department;
	/**
	 * A plain int that stays 0 until set.
	 */
	private int attachmentSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getAttachmentSize() {
		return attachmentSize;
	}

	public void setAttachmentSize(int attachmentSize) {
		this.attachmentSize = attachmentSize;
	}
}
