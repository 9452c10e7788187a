/*
 * Shows the About screen: a navigation bar whose back button closes the activity, the app name
 * with the version name read from the package manager, and a three-item list. Only the first item,
 * version updating, reacts to taps, running UpdateService.checkUpdate with the no-update toast
 * turned on so the user gets feedback even when nothing is newer.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartezo.easyweb.office.service.UpdateService;
import com.gartezo.easyweb.office.ui.widget.CornorListView;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * <b>关于系统</b>
 */
public class AboutActivity extends Activity {

	private NavigatorBar navigatorBar;
	private TextView textViewAppVersion;
	private CornorListView listViewAboutList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);

		// 导航栏
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_setting_about);
		navigatorBar.setTitle(getString(R.string.about));
		navigatorBar.addButton(getString(R.string.setting), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

			@Override
			public void onButtonClick(String buttonKey) {
				// The key must match the one registered with addButton above, otherwise the tap is
				// ignored.
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		// 系统名称+版本
		textViewAppVersion = (TextView) findViewById(R.id.appNameAndVersion);
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String appVersion = info.versionName; // 版本名
			// Produces text such as "AppName (1.2)"; if the package lookup fails, the stack trace
			// is printed and the label keeps its layout text.
			textViewAppVersion.setText(getString(R.string.app_name) + " ("
					+ appVersion + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 列表
		listViewAboutList = (CornorListView) findViewById(R.id.listViewAboutList);
		// Item order fixes the click positions: 0 is version updating, 1 function introduction, 2
		// FAQ and feedback; only position 0 is handled below.
		String[] listItems = new String[] {
				getString(R.string.version_updating),
				getString(R.string.function_introduction),
				getString(R.string.faq_and_feedback) };
		ArrayAdapter<String> itemAdpater = new ArrayAdapter<String>(this,
				R.layout.cornor_list_item, R.id.text_list_item, listItems);
		listViewAboutList.setAdapter(itemAdpater);
		listViewAboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 版本更新判断
				if (position == 0) {
					UpdateService.checkUpdate(AboutActivity.this, true);
				}
			}
		});
	}
}
