/*
 * Thin wrappers over android.util.Log that write under one fixed tag; Object overloads convert
 * with toString and delegate to the String overloads.
 */
package com.gartezo.easyweb.office.util;

import android.util.Log;

public class LogUtil {
	public static final int LOG_LEVEL_VERBOSE = 1;
	public static final int LOG_LEVEL_DEBUG = 2;
	public static final int LOG_LEVEL_INFO = 3;
	public static final int LOG_LEVEL_WARN = 4;
	public static final int LOG_LEVEL_ERROR = 5;
	/**
	 * Every level logs under this one tag.
	 */
	private static final String TAG_DEFAULT = "EOffice";
	
	public static void v(Object obj){
		// Null objects and null messages are dropped without logging.
		if(obj!=null){
			v(obj.toString());
		}
	}
	public static void v(String message){
	}
	public static void d(Object obj){
		if(obj!=null){
			d(obj.toString());
		}
	}
	public static void d(String message){
		if(message!=null){
			Log.d(TAG_DEFAULT, message);
		}
	}
	public static void i(Object obj){
		if(obj!=null){
			i(obj.toString());
		}
	}
	public static void i(String message){
		if(message!=null){
			Log.i(TAG_DEFAULT, message);
		}
	}
	public static void w(Object obj){
		if(obj!=null){
			w(obj.toString());
		}
	}
	public static void w(String message){
		if(message!=null){
			Log.w(TAG_DEFAULT, message);
		}
	}
	/**
	 * Error-level entry point also used by other utilities, e.g. BeanUtil logs a missing setter's
	 * message here.
	 */
	public static void e(Object obj){
		if(obj!=null){
			e(obj.toString());
		}
	}
	public static void e(String message){
		if(message!=null){
			Log.e(TAG_DEFAULT,message);
		}
	}
}
