package org.apache.cordova.api;

import android.webkit.WebView;

/**
 * Stand-in for Cordova 2.x's CallbackContext (that old API is not served anywhere here):
 * hands a plug-in's result back to the page's callback, by running
 * cordova.callbackFromNative(callbackId, success, status, message) in the page.
 */
public class CallbackContext {
	private final String callbackId;
	private final WebView webView;

	public CallbackContext(String callbackId, WebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/**
	 * Unlike Cordova, results after a final one are still sent.
	 */
	public void sendPluginResult(PluginResult result) {
		final String script = "javascript:cordova.callbackFromNative('" + callbackId + "',"
				+ (result.getStatus() == PluginResult.Status.OK) + ","
				+ result.getStatus().ordinal() + "," + result.getMessage() + ")";
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(script);
			}
		});
	}
}
