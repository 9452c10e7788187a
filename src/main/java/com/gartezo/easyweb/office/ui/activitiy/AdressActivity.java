/*
 * Lets the user pick one place from a list loaded from the server and returns it to the caller.
 * onCreate sets up the back button and the list, shows a progress dialog and posts the request.
 * NetUtil delivers the reply to the handler, which dismisses the dialog, parses the "places" entry
 * into Beans and lists their mc names. Tapping a row returns that Bean under the "Bean" extra with
 * result code 2 and closes the screen.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.Bean;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差申请：选择出差地
 */
public class AdressActivity extends Activity {

	private NavigatorBar navigatorBar;
	private ListView listViewAdress;
	private ProgressDialog progressDialog;

	/** 出差地列表 */
	private List<Bean> places = new ArrayList<Bean>();

	/**
	 * Created while the activity is built, so it uses that thread's looper and can update views in
	 * handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the result is checked, so the dialog also closes when loading
			// fails.
			progressDialog.dismiss();

			Response response = NetUtil.getResponse(msg);
			if (response.isSuccess()) {
				Object temp = response.getExtraData().get("places");
				// places is replaced before the adapter is built from it, so row positions index
				// this list when a row is clicked.
				places = parseToBean(temp);
				List<String> names = new ArrayList<String>();
				for (Bean bean : places) {
					names.add(bean.getMc());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdressActivity.this,
						R.layout.cornor_list_item, R.id.text_list_item, names);
				listViewAdress.setAdapter(adapter);
			} else {
				Toast.makeText(AdressActivity.this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress);

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_adress);
		navigatorBar.setTitle("选择出差地");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		// 出差地列表，选中后返回出差申请
		listViewAdress = (ListView) findViewById(R.id.listViewAdress);
		listViewAdress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position matches places because names was filled from places in the same
				// order.
				Bean bean = places.get(position);
				Intent data = new Intent();
				data.putExtra("Bean", bean);
				// Returns result code 2; the project picker uses 1 for its result.
				setResult(2, data);
				finish();
			}
		});

		// 获取出差地列表
		progressDialog = ProgressDialog.show(this, "", getString(R.string.wait_loading));
		String url = "http://office.example/oa/BizTravelBLH_placeList.do";
		// Sent with no parameters; the list stays empty until the handler receives the reply.
		NetUtil.accessWithPost(this, url, null, handler);
	}

	/**
	 * Reads the "id" and "mc" strings from each array element, so [{"id":"1","mc":"X"}] gives one
	 * Bean; null input gives an empty list, and a JSONException such as a missing key ends the
	 * loop.
	 */
	private List<Bean> parseToBean(Object json) {
		List<Bean> list = new ArrayList<Bean>();
		try {
			if (json != null) {
				JSONArray arr = new JSONArray(json.toString());
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					JSONObject obj = arr.getJSONObject(i);
					String id = obj.getString("id");
					String mc = obj.getString("mc");

					Bean bean = new Bean();
					bean.setId(id);
					bean.setMc(mc);
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			// 解析出错时返回已解析的部分
		}
		return list;
	}
}
