/*
 * Holds the login token and the logged-in user in static fields shared by the whole process. When
 * no user is set, the user is loaded from the local user store. It also reads the app's version
 * code.
 */
package com.gartezo.easyweb.office.base;

import android.content.Context;
import android.content.pm.PackageManager;

import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.service.UserService;

/**
 * 全局变量：登录token与登录用户
 */
public class Global {
	private static String token;
	private static SysUser user;

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		Global.token = token;
	}

	/**
	 * 登录用户，未设置时取本地最后登录的用户
	 */
	public static SysUser getUser(Context context) {
		if (user == null) {
			// Only runs while user is null; a loaded user is cached, and a null result means the
			// store is asked again on the next call.
			user = new UserService(context).getLoginUser();
		}
		return user;
	}

	public static void setUser(SysUser user) {
		Global.user = user;
	}

	/**
	 * 当前程序的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Falls back to 0 when the package manager cannot find this package.
			return 0;
		}
	}
}
