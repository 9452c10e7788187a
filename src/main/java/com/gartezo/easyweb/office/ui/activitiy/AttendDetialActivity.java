/*
 * Shows today's attendance records for the signed-in session. onCreate sets up the title bar,
 * binds the views and then posts a request with no parameters through NetUtil. The reply handler
 * reads the "nowList" array from the response. An empty array reveals the no-record layout.
 * Otherwise each record goes to showData, which fills the start fields for type "0" and the stop
 * fields for any other type.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendDetialActivity extends Activity {

	private NavigatorBar navigatorBar;
	TextView start_time;
	TextView start_place;
	TextView stop_time;
	TextView stop_place;
	RelativeLayout noRecordLayout;
	LinearLayout recordLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_detial);

		setNavigatorBar();

		// findView must run before getData, because the reply handler writes to these views and
		// they would still be null otherwise.
		findView();

		getData();

	}

	private void findView() {
		start_time = (TextView) findViewById(R.id.start_time);
		start_place = (TextView) findViewById(R.id.start_place);
		stop_time = (TextView) findViewById(R.id.stop_time);
		stop_place = (TextView) findViewById(R.id.stop_place);
		noRecordLayout = (RelativeLayout) findViewById(R.id.im);
		recordLayout = (LinearLayout) findViewById(R.id.ly);
	}

	private void setNavigatorBar() {
		navigatorBar = (NavigatorBar) this.findViewById(R.id.navigator_attendence);
		navigatorBar.setTitle(this.getString(R.string.attendence_detial));

		// The key "back" is what onButtonClick compares against below.
		navigatorBar.addButton(this.getString(R.string.back), "back", -1);

		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					AttendDetialActivity.this.finish();
				}
			}
		});
	}

	private void getData() {

		Map<String, String> data = new HashMap<String, String>();
		NetUtil.accessWithPost(this, "http://eip.office.example/oa/Index_todayWorkAttendence.do", data, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The Handler was created on the UI thread, so this callback runs there and may
				// touch views directly.
				Response response = NetUtil.getResponse(msg);
				String data = response.getSourceResult();
				try {
					// A reply that does not parse, or that lacks "nowList", lands in the catch
					// below and leaves both layouts as they were.
					JSONArray array = new JSONObject(data).getJSONArray("nowList");
				
					if (array.length() == 0) {
						noRecordLayout.setVisibility(View.VISIBLE);
					} else {
						// Records of the same type write to the same two fields, so the last one
						// wins. For example, two type "0" records show only the second one's time
						// and place.
						for (int i = 0; i < array.length(); i++) {
							showData(array.getJSONObject(i).getString("attendenceType"), array.getJSONObject(i));
							recordLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * If getString throws because "saveTime" is missing, neither field is set. If only
	 * "locationDesc" is missing, the time is shown but the place keeps its old text.
	 */
	private void showData(String attendenceType, JSONObject json) {
		if (attendenceType.equals("0")) {
			try {
				start_time.setText(json.getString("saveTime"));
				start_place.setText(json.getString("locationDesc"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		} else {
			try {
				stop_time.setText(json.getString("saveTime"));
				stop_place.setText(json.getString("locationDesc"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}

}
