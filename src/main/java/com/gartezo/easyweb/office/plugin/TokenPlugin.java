/*
 * Gives the web layer the current login token: the "current" action returns Global.getToken()
 * through the callback as an OK result.
 */
package com.gartezo.easyweb.office.plugin;

import com.gartezo.easyweb.office.base.Global;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 登录Token插件
 * 
 */
public class TokenPlugin extends CordovaPlugin {

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		// Any other action returns false and sends nothing.
		if (action.equals("current")) {
			PluginResult r = new PluginResult(PluginResult.Status.OK,
					Global.getToken());
			callbackContext.sendPluginResult(r);
			result = true;
		}
		return result;
	}

}
