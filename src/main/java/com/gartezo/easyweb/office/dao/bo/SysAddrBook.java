/*
 * Contact record mapped to the SYS_ADDRBOOK table through annotations on its getters. The five
 * text fields and the last update time each map to a column. photoId and the photo have no column
 * annotation. The bitmap field is transient, so Java serialization skips it and a deserialized
 * contact has no photo.
 */
package com.gartezo.easyweb.office.dao.bo;

import android.graphics.Bitmap;

import com.gartezo.easyweb.office.dao.annotation.Column;
import com.gartezo.easyweb.office.dao.annotation.ColunmType;
import com.gartezo.easyweb.office.dao.annotation.Table;

import java.io.Serializable;
import java.util.Date;

/**
 * 通讯录联系人（照片不持久化）
 */
@Table(name = "SYS_ADDRBOOK")
public class SysAddrBook implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String phoneNumber;
	private String sex;
	private String email;
	private String job;
	private Date lastUpdateTime;
	private long photoId;
	private transient Bitmap photo;

	@Column(name = "USERNAME")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "PHONE_NUMBER")
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Column(name = "SEX")
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Column(name = "EMAIL")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column(name = "JOB")
	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	/**
	 * The only column here given the TIMESTAMP type; the other columns name no type.
	 */
	@Column(name = "LAST_UPDATE", type = ColunmType.TIMESTAMP)
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	/**
	 * Has no Column annotation, so these annotations do not map the photo id to the table.
	 */
	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
