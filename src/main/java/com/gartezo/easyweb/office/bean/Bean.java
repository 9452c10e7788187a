/*
 * Serializable holder for an id and two names, fXmmc and mc, which the picker activities send back
 * as an Intent extra under the key "Bean".
 */
package com.gartezo.easyweb.office.bean;

import java.io.Serializable;

/**
 * 出差申请的项目与出差地
 */
public class Bean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String fXmmc;
	private String mc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFXmmc() {
		return fXmmc;
	}

	public void setFXmmc(String fXmmc) {
		this.fXmmc = fXmmc;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}
}
