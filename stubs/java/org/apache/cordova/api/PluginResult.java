package org.apache.cordova.api;

import org.json.JSONObject;

/**
 * Stand-in for Cordova 2.x's PluginResult (that old API is not served anywhere here):
 * a status and a message, the message kept as JSON text for the page.
 */
public class PluginResult {
	public enum Status {
		NO_RESULT, OK, ERROR
	}

	private final Status status;
	private final String encodedMessage;

	public PluginResult(Status status, String message) {
		this.status = status;
		this.encodedMessage = JSONObject.quote(message);
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return encodedMessage;
	}
}
