package org.apache.cordova.api;

import android.app.Activity;

/**
 * Stand-in for Cordova 2.x's CordovaInterface (that old API is not served anywhere here):
 * what a plug-in asks of the activity hosting it.
 */
public interface CordovaInterface {
	Activity getActivity();
}
