/*
 * Hosts a JavaScript-enabled WebView whose page script calls native plugins through an object
 * named cordovaBridge. onCreate registers a TokenPlugin under "Token" and a DownloadPlugin under
 * "Download", and points each plugin's cordova field at this activity, which implements
 * CordovaInterface. Bridge.exec looks the plugin up by service name, parses the arguments as a
 * JSON array, and passes them on with a CallbackContext built from the callback id and this
 * WebView. Subclasses load their own page into the protected webView after calling super.onCreate.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartezo.easyweb.office.plugin.DownloadPlugin;
import com.gartezo.easyweb.office.plugin.TokenPlugin;
import com.gartezo.easyweb.office.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 网页容器：页面脚本通过cordovaBridge调用插件
 */
public class WebActivity extends Activity implements CordovaInterface {

	protected WebView webView;
	/**
	 * Keyed by the service name the page passes to exec; the map is filled once in onCreate.
	 */
	private Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.addJavascriptInterface(new Bridge(), "cordovaBridge");
		setContentView(webView);

		plugins.put("Token", new TokenPlugin());
		plugins.put("Download", new DownloadPlugin());
		// This loop runs after both plugins are in the map, so every plugin has this activity as
		// its host before a page can reach exec.
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.cordova = this;
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * 页面脚本调用插件的入口
	 */
	public class Bridge {
		@JavascriptInterface
		public boolean exec(String service, String action, String args,
				String callbackId) {
			// An unknown service name answers false to the page without calling anything.
			CordovaPlugin plugin = plugins.get(service);
			if (plugin == null) {
				return false;
			}
			try {
				// exec runs on the WebView's JavaScript thread, not the main thread. args must be
				// JSON array text such as ["a",1]; anything else throws JSONException, which is
				// logged and answered with false.
				return plugin.execute(action, new JSONArray(args),
						new CallbackContext(callbackId, webView));
			} catch (JSONException e) {
				LogUtil.e(e.getMessage());
				return false;
			}
		}
	}
}
