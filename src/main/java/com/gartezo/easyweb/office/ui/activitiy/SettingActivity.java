/*
 * Shows a settings list with two rows, about and logout. The first opens the about screen. The
 * second asks UserService to log out the current user's code, clears the token and user held in
 * Global, and starts the login screen as a fresh task.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.service.UserService;
import com.gartezo.easyweb.office.ui.widget.CornorListView;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * <b>系统设置</b>
 */
public class SettingActivity extends Activity {

	private NavigatorBar navigatorBar;
	private CornorListView listViewSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		// 导航栏
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_setting);
		navigatorBar.setTitle(getString(R.string.setting));

		// 列表
		listViewSetting = (CornorListView) findViewById(R.id.listViewSetting);
		String[] listItems = new String[] {
				getString(R.string.about),
				getString(R.string.logout) };
		ArrayAdapter<String> itemAdpater = new ArrayAdapter<String>(this,
				R.layout.cornor_list_item, R.id.text_list_item, listItems);
		listViewSetting.setAdapter(itemAdpater);
		listViewSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of listItems: 0 is about and 1 is logout.
				if (position == 0) {
					// 关于系统
					startActivity(new Intent(SettingActivity.this,
							AboutActivity.class));
				} else if (position == 1) {
					// 注销登录
					logout();
				}
			}
		});
	}

	/**
	 * 注销登录：清除token与登录用户，回到登录界面
	 */
	private void logout() {
		// Read before Global is cleared, because after setUser(null) getUser would load a user
		// from the local store again.
		SysUser user = Global.getUser(this);
		new UserService(this).logout(user.getUsercode());
		Global.setToken(null);
		Global.setUser(null);

		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK with CLEAR_TASK removes the task's existing activities, so back cannot return
		// to screens from the logged-out session.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
