/*
 * Serializable value holder for a workflow task: id, name and subject, process name and related
 * ids, version, creator, creation time, a task count and two positions. The to-do adapter reads
 * processName from group tasks for headers, and subject, name and createTime from row tasks.
 */
package com.gartezo.easyweb.office.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 任务
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String subject;
	private String processName;
	private String businessKey;
	private String actInstId;
	private String procDefId;
	private String version;
	/**
	 * Separate from any list size; the to-do header counts its child list and does not read this
	 * field.
	 */
	private int taskCount;
	private String creator;
	/**
	 * May be null; the to-do adapter then shows an empty time.
	 */
	private Date createTime;
	/**
	 * groupPosition and childPosition default to 0, and nothing in this class ties them to a list.
	 */
	private int groupPosition;
	private int childPosition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getActInstId() {
		return actInstId;
	}

	public void setActInstId(String actInstId) {
		this.actInstId = actInstId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getTaskCount() {
		return taskCount;
	}

	public void setTaskCount(int taskCount) {
		this.taskCount = taskCount;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getGroupPosition() {
		return groupPosition;
	}

	public void setGroupPosition(int groupPosition) {
		this.groupPosition = groupPosition;
	}

	public int getChildPosition() {
		return childPosition;
	}

	public void setChildPosition(int childPosition) {
		this.childPosition = childPosition;
	}
}
