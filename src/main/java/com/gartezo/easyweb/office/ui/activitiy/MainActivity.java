/*
 * Hosts the main screen as three tabs (tasks, address book and settings), each backed by its own
 * activity. After an update check and tab setup, it colors the selected tab's label blue and the
 * others gray. It repeats this on every tab change. Back is caught at dispatch time, and a second
 * press within two seconds exits the process.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.easyweb.office.service.UpdateService;

import java.util.Calendar;

/**
 *	程序主窗口
 *	包含了Tabhost容器
 **/
public class MainActivity extends TabActivity {

	/** TabHost组件 */
	private TabHost tabHost;
	
	/** 底部Bar组件 */
	private TabWidget tabWidget;
	
	/** 退出时按返回键的处理参数 */
	private int exitPressedTime = 0;	
	/** 最后一次按返回键的处理参数 */
	private long lastPressedTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		//检查是否有可升级的版本
		UpdateService.checkUpdate(this, false);
		
		//分别装载三个Tab面板
		View viewTaskTodo = LayoutInflater.from(this).inflate(R.layout.main_tab_task, null);
		// Each indicator layout must contain a TextView with id tab, since tabStyleChange looks it
		// up in every tab.
		View viewAddrBook = LayoutInflater.from(this).inflate(R.layout.main_tab_addrbook, null);
		View viewSetting = LayoutInflater.from(this).inflate(R.layout.main_tab_setting, null);	
			
		//获取当前的tabHost组件
		tabHost = getTabHost();
		tabHost.setup();
		
		//为每个tab面板设置Indicator和Content
		tabHost.addTab(tabHost.newTabSpec("tabTodo").setIndicator(viewTaskTodo).setContent(new Intent(this, FragmentTaskActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tabAddrBook").setIndicator(viewAddrBook).setContent(new Intent(this, AddrBookActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tabSetting").setIndicator(viewSetting).setContent(new Intent(this, SettingActivity.class)));
		
		//设置默认的tab页面
		tabHost.setCurrentTab(0);
		
		//获取TabWidget组件
		tabWidget = tabHost.getTabWidget();
		
		//改变Tab选中的文字颜色
		tabStyleChange(tabWidget);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				tabStyleChange(tabWidget);
			}			
		});
	}
	
	//改变tab页面选中和未选中的文字颜色
	private void tabStyleChange(TabWidget tabWidget){		
		// Example: with tab 1 current, child 1 gets the blue color list and children 0 and 2 get
		// gray.
		int count = tabWidget.getChildCount(); 
		Resources res = getResources();
		int currentTabIdx = tabHost.getCurrentTab();
		for (int i = 0; i < count; i++) {  
			View v = tabWidget.getChildAt(i);
			TextView textView = (TextView)v.findViewById(R.id.tab);
			if(i == currentTabIdx){	
				
				textView.setTextColor(res.getColorStateList(R.color.themeBlueColor));
			}else{
				textView.setTextColor(res.getColorStateList(R.color.themeGrayColor));
			}
		}  
		
	}
	
	
	/**
	 * Only the BACK key's ACTION_DOWN is handled here, so one press and its release count once;
	 * every other event goes through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			Calendar calendar = Calendar.getInstance();

			long currentTime = calendar.getTimeInMillis();
			// Same two-press rule as the login screen, but with a 2000 ms window. The first press
			// sets exitPressedTime to 1, and a later press within 2000 ms of the previous one
			// exits.
			if ((currentTime - this.lastPressedTime <= 2000L)
					&& (this.exitPressedTime == 1)) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				this.lastPressedTime = currentTime;
				if (this.exitPressedTime != 0)
					this.exitPressedTime = 1;
				else {
					this.exitPressedTime += 1;
				}
				Toast.makeText(this,
						getString(R.string.tip_app_exit),
						2000).show();
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}

		return result;
	}

}
