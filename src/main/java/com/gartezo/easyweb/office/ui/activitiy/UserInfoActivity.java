/*
 * Shows one contact's name, phone, email and job, read from the SysAddrBook passed as the
 * "addrBook" intent extra. A navigator bar on top has a back button that finishes the screen.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.gartezo.easyweb.office.dao.bo.SysAddrBook;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * 联系人信息
 */
public class UserInfoActivity extends Activity {

	private NavigatorBar navigatorBar;
	private TextView userName;
	private TextView userPhone;
	private TextView userEmail;
	private TextView userJob;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);

		// 导航栏
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_user_info);
		navigatorBar.setTitle(getString(R.string.user_info));
		// The key "back" given here is the value onButtonClick compares against.
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		userName = (TextView) findViewById(R.id.userName);
		userPhone = (TextView) findViewById(R.id.userPhone);
		userEmail = (TextView) findViewById(R.id.userEmail);
		userJob = (TextView) findViewById(R.id.userJob);

		// 显示通讯录传入的联系人
		SysAddrBook addrBook = (SysAddrBook) getIntent().getSerializableExtra("addrBook");
		// The extra must be present: a missing one leaves addrBook null and the first getter
		// throws. A null field value shows as empty text, because TextView treats null as an empty
		// string.
		userName.setText(addrBook.getUsername());
		userPhone.setText(addrBook.getPhoneNumber());
		userEmail.setText(addrBook.getEmail());
		userJob.setText(addrBook.getJob());
	}
}
