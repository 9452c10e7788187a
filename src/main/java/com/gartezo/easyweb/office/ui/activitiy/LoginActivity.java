/*
 * Logs a user in. The screen offers stored user codes for autocomplete. The login button records
 * the entered user locally, then posts the name and Base64-encoded password to the server. The
 * reply arrives through the handler, which closes the progress dialog the click opened. On success
 * it loads the user info and replaces this screen with MainActivity; otherwise it shows the
 * server's message and code. A second back press within 2.5 seconds kills the process.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.service.UserService;
import com.gartezo.easyweb.office.util.Base64;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {

	private ProgressDialog progressDialog;
	private UserService userService;
	/**
	 * Stored users loaded in onCreate; the click handler appends new users to it, so a later click
	 * in the same session sees that user as already known and does not save it again.
	 */
	private List<SysUser> users = null;
	private AutoCompleteTextView userNameList;
	/**
	 * Runs when NetUtil delivers the login reply. progressDialog is set by the click before the
	 * post, so the dismiss here relies on that order.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			Response response = NetUtil.getResponse(msg);
			if(response.isSuccess()){
				userService.loadUserInfo(response);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);			
				// Finishing removes the login screen from the back stack, so pressing back from
				// MainActivity does not return here.
				LoginActivity.this.finish();
			}else{
				Toast.makeText(
						getApplicationContext(),
						response.getMessage() + " " + response.getCode(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Back-press state: exitPressedTime becomes 1 on the first press and stays 1; lastPressedTime
	 * is the time of the latest press that did not exit.
	 */
	private int exitPressedTime = 0;
	private long lastPressedTime = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);	
		
		userService = new UserService(this);
		users = userService.getUsers();
		List<Map<String,Object>> userCodeMapList = userService.getUserCodeMapList(users);		
		SimpleAdapter userCodeListAdapter = new SimpleAdapter(this, userCodeMapList, 
				R.layout.usercode_list_item,  
		        new String[]{"tip"}, new int[]{R.id.tipUserCode});
		userNameList = (AutoCompleteTextView) findViewById(R.id.username);
		// Prefills the field with the first stored user's code and puts the cursor at its end;
		// skipped when no user is stored.
		if(!users.isEmpty()){
			String lastUserCode = users.get(0).getUsercode();
			userNameList.setText(lastUserCode);
			userNameList.setSelection(lastUserCode.length());
		}
		userNameList.setAdapter(userCodeListAdapter);
		userNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			  
            @Override  
            public void onItemClick(AdapterView<?> adapterView, View view,  
                    int position, long id) {  
                // Takes the code from the clicked row's tipUserCode view, which the adapter fills
                // from each map's "tip" key, and puts the cursor after it.
                TextView codeView = (TextView) view  
                        .findViewById(R.id.tipUserCode);
                String userCode = codeView.getText().toString();
                userNameList.setText(userCode);
                userNameList.setSelection(userCode.length());
  
            }  
        });  
		
		// handle button action of Login
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				progressDialog = ProgressDialog.show(LoginActivity.this, "", getString(R.string.wait_login));				
				EditText txtUsername = (EditText) findViewById(R.id.username);
				EditText txtPassword = (EditText) findViewById(R.id.password);
				
				String userName = txtUsername.getText().toString();
				String pwd = txtPassword.getText().toString();			
				// The same encoded string is both stored locally and sent as "passwd".
				String encodePwd = Base64.byteArrayToBase64(pwd.getBytes());

				// The local record is saved or timestamped before the request is sent, so this
				// happens whether or not the server accepts the login.
				boolean isLoginedBefore = userService.isContains(users, userName);
				// 保存用户身份信息				
				if(!isLoginedBefore){
					SysUser user = userService.saveUser(userName, encodePwd);
					users.add(user);
				}else{
					userService.updateUserLastLoginTime(userName);
				}
				
				Map<String,String> params = new HashMap<String,String>();
				params.put("userName", userName);
				params.put("passwd", encodePwd);				
				// access url
				String url = "http://office.example/oa/MobileLoginBLH_loginWithMobile.do";
				NetUtil.post(LoginActivity.this, url, params, handler);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Calendar calendar = Calendar.getInstance();

			long currentTime = calendar.getTimeInMillis();
			// Example: presses at 10000 ms and 12000 ms differ by 2000, which is within 2500 with
			// the count at 1, so the process exits. A second press at 14000 ms would instead only
			// restart the window and show the tip again.
			if ((currentTime - lastPressedTime <= 2500L) && (this.exitPressedTime == 1)) {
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
						Toast.LENGTH_LONG).show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
