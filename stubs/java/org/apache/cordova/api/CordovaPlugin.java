package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Cordova 2.x's CordovaPlugin (that old API is not served anywhere here): the host
 * sets cordova, then calls execute for each call a page makes.
 */
public abstract class CordovaPlugin {
	public CordovaInterface cordova;

	public abstract boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException;
}
