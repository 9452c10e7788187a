/*
 * Carries the server's answer: a code, of which only 1 counts as success, a message, extra data
 * keyed by name, and the raw result string.
 */
package com.gartezo.easyweb.office.base;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器应答：code为1时成功
 */
public class Response {
	private int code;
	private String message;
	/**
	 * Starts as an empty map and sourceResult as an empty string, so neither getter returns null
	 * unless a caller sets null.
	 */
	private Map<String, Object> extraData = new HashMap<String, Object>();
	private String sourceResult = "";

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return code == 1;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getExtraData() {
		return extraData;
	}

	public void setExtraData(Map<String, Object> extraData) {
		this.extraData = extraData;
	}

	public String getSourceResult() {
		return sourceResult;
	}

	public void setSourceResult(String sourceResult) {
		this.sourceResult = sourceResult;
	}
}
