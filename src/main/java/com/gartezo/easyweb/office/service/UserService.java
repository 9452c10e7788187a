/*
 * Keeps the SYS_USER table in the local SQLite database in step with logins: it lists stored users
 * by most recent login, saves new ones, and records the token and profile the server returns. The
 * logged-in user is the row with a non-null TOKEN and the latest LAST_LOGIN_TIME, so loadUserInfo
 * clears every token before writing the new one, and logout nulls a single user's token. Each
 * write method opens a writable database and closes it in a finally block.
 */
package com.gartezo.easyweb.office.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.dao.impl.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>用户管理业务类</b>
 */
public class UserService {
	private Context context;
	private BaseDao dao;

	public UserService(Context context) {
		super();
		this.context = context;
		dao = BaseDao.getInstance(context);
	}

	/**
	 * 获取用户列表
	 */
	public List<SysUser> getUsers() {
		String sql = "SELECT * FROM SYS_USER ORDER BY LAST_LOGIN_TIME DESC";
		List<SysUser> users = dao.getList(sql, SysUser.class);
		return users;
	}

	/**
	 * 加载用户信息到全局变量与本地数据库中
	 */
	public void loadUserInfo(Response resp) {
		// 获取登录用户的相关信息
		String token = resp.getExtraData().get("token").toString();
		// token存入全局变量
		Global.setToken(token);
		// 获取用户基本信息
		String usercode = resp.getExtraData().get("usercode").toString();
		String username = resp.getExtraData().get("username").toString();
		String unit = resp.getExtraData().get("unit").toString();
		String department = resp.getExtraData().get("department").toString();

		// 之前曾经有用其他用户登录，则清空原用户的token
		cleanAllTokens();
		// 更新当前用户token及基本信息
		updateUserExtraInfo(token, username, unit, department, usercode);

		// 登录用户信息存入全局变量中
		SysUser loginUser = new SysUser();
		// Global receives a fresh SysUser built from the response rather than the stored row, so
		// fields the response does not carry, such as pwd and uid, are not filled in here.
		loginUser.setToken(token);
		loginUser.setUsername(username);
		loginUser.setUnit(unit);
		loginUser.setDepartment(department);
		loginUser.setUsercode(usercode);
		Global.setUser(loginUser);
	}

	/**
	 * 最后登录的用户为登录用户
	 */
	public SysUser getLoginUser() {
		String sql = "SELECT * FROM SYS_USER WHERE TOKEN IS NOT NULL ORDER BY LAST_LOGIN_TIME DESC";
		List<SysUser> logonUsers = dao.getList(sql, SysUser.class);
		// Returns null when no row has a token, for example right after cleanAllTokens or once
		// every user has logged out.
		return logonUsers.size() > 0 ? logonUsers.get(0) : null;
	}

	/**
	 * 判断用户列表中是否包含指定用户编码
	 * 
	 * @param users
	 * @param userCode
	 */
	public boolean isContains(List<SysUser> users, String userCode) {
		for (SysUser user : users) {
			if (userCode.equals(user.getUsercode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存新用户到本地数据库
	 * 
	 * @param editUserCode
	 * @param editPassword
	 */
	public SysUser saveUser(final String editUserCode,
			final String editPassword) {
		SysUser newUser = new SysUser();
		newUser.setUsercode(editUserCode);
		newUser.setPwd(editPassword);
		newUser.setLastLoginTime(new Date());
		// The long id from saveBO is narrowed to int for the uid, and the DAO database is closed
		// right after the insert.
		int newUid = Long.valueOf(dao.saveBO(newUser)).intValue();
		dao.closeDatabase();
		newUser.setUid(newUid);
		return newUser;
	}

	public void updateUserLastLoginTime(String usercode) {
		SQLiteDatabase db = dao.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			// Stored as milliseconds since the epoch, the value the DESC orderings in getUsers and
			// getLoginUser sort on.
			cv.put("LAST_LOGIN_TIME", (new Date()).getTime());
			db.update("SYS_USER", cv, "USERCODE=?",
					new String[] { usercode });
		} finally {
			db.close();
		}
	}

	public void logout(String usercode) {
		SQLiteDatabase db = dao.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.putNull("TOKEN");
			db.update("SYS_USER", cv, "USERCODE=?", new String[] { usercode });
		} finally {
			db.close();
		}
	}

	public void cleanAllTokens() {
		SQLiteDatabase db = dao.getWritableDatabase();
		try {
			String sql = "UPDATE SYS_USER SET TOKEN=NULL";
			db.execSQL(sql);
		} finally {
			db.close();
		}
	}

	/**
	 * 更新本地数据库中已有用户的token及基本信息
	 * 
	 * @param token
	 * @param username
	 * @param unit
	 * @param department
	 * @param usercode
	 */
	public void updateUserExtraInfo(String token, String username, String unit,
			String department, String usercode) {
		SQLiteDatabase db = dao.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put("TOKEN", token);// token
			cv.put("USERNAME", username);// 用户完整信息
			cv.put("UNIT", unit);// 用户完整信息
			cv.put("DEPARTMENT", department);// 用户完整信息
			// Only a row whose USERCODE already matches is updated; if none does, nothing changes,
			// and since cleanAllTokens has already run, getLoginUser will then return null even
			// though Global holds a user.
			db.update("SYS_USER", cv, "USERCODE=?", new String[] { usercode });
		} finally {
			db.close();
		}
	}

	/**
	 * 将用户列表转换为以用户编码为提示项的列表
	 * 
	 * @param users
	 */
	public List<Map<String, Object>> getUserCodeMapList(List<SysUser> users) {
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
		for (SysUser user : users) {
			Map<String, Object> userMap = new HashMap<String, Object>();
			// Each map holds only the user code under the key tip; order follows the input list,
			// so passing getUsers gives the most recent logins first.
			userMap.put("tip", user.getUsercode());
			maps.add(userMap);
		}
		return maps;
	}
}
