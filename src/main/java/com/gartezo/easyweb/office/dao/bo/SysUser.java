/*
 * Local login record mapped to the SYS_USER table by a column annotation on each getter, covering
 * uid, usercode, username, pwd, unit, department, token and last login time.
 */
package com.gartezo.easyweb.office.dao.bo;

import com.gartezo.easyweb.office.dao.annotation.Column;
import com.gartezo.easyweb.office.dao.annotation.ColunmType;
import com.gartezo.easyweb.office.dao.annotation.Table;

import java.util.Date;

/**
 * 系统用户（本地登录记录）
 */
@Table(name = "SYS_USER")
public class SysUser {
	/**
	 * An Integer, so it is null until assigned; its column is typed INTEGER.
	 */
	private Integer uid;
	private String usercode;
	private String username;
	private String pwd;
	private String unit;
	private String department;
	private String token;
	private Date lastLoginTime;

	@Column(name = "UID", type = ColunmType.INTEGER)
	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	/**
	 * The settings screen passes this code to UserService when logging out.
	 */
	@Column(name = "USERCODE")
	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	@Column(name = "USERNAME")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Column(name = "PWD")
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	@Column(name = "UNIT")
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	@Column(name = "DEPARTMENT")
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	@Column(name = "TOKEN")
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Typed TIMESTAMP so the Date maps to a timestamp column.
	 */
	@Column(name = "LAST_LOGIN_TIME", type = ColunmType.TIMESTAMP)
	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
