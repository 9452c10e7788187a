/*
 * Lets the user pick a project, filters the loaded list by the typed text, and returns the chosen
 * Bean to the caller. The adapter is bound once in onCreate to names. Every later change goes
 * through filter, which rebuilds names and filterProjects together from projects and notifies the
 * adapter. The server reply reaches the handler, which replaces projects and applies whatever text
 * is already typed, and each edit to the search box filters again. A row tap returns the Bean at
 * that position in filterProjects with result code 1.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
 * 出差申请：选择项目，可按项目名称筛选
 */
public class SearchActivity extends Activity {

	private NavigatorBar navigatorBar;
	private EditText searchText;
	private ListView listViewSearch;
	private ProgressDialog progressDialog;

	/** 全部项目 */
	private List<Bean> projects = new ArrayList<Bean>();
	/** 当前显示的项目，与names一一对应 */
	private List<Bean> filterProjects = new ArrayList<Bean>();
	/** 当前显示的项目名称 */
	private List<String> names = new ArrayList<String>();
	/**
	 * Wraps the names list itself, so names must be changed in place, never replaced, for the list
	 * to update.
	 */
	private ArrayAdapter<String> adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();

			Response response = NetUtil.getResponse(msg);
			if (response.isSuccess()) {
				Object temp = response.getExtraData().get("projects");
				projects = parseToBean(temp);
				// Uses the current text, so anything typed before the reply arrived still filters
				// the list.
				filter(searchText.getText().toString());
			} else {
				Toast.makeText(SearchActivity.this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_search);
		navigatorBar.setTitle("选择项目");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});

		// 项目列表
		listViewSearch = (ListView) findViewById(R.id.listViewSearch);
		adapter = new ArrayAdapter<String>(this, R.layout.cornor_list_item,
				R.id.text_list_item, names);
		listViewSearch.setAdapter(adapter);
		// 选中项目后返回出差申请
		listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads filterProjects, not projects, because row positions follow the filtered
				// names.
				Bean bean = filterProjects.get(position);
				Intent data = new Intent();
				data.putExtra("Bean", bean);
				setResult(1, data);
				finish();
			}
		});

		// 按输入的文字筛选项目
		searchText = (EditText) findViewById(R.id.searchText);
		// Only afterTextChanged acts; the other two callbacks are required by the interface.
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit filters the full projects list again, so deleting characters widens
				// the result.
				filter(s.toString());
			}
		});

		// 获取项目列表
		progressDialog = ProgressDialog.show(this, "", getString(R.string.wait_loading));
		String url = "http://office.example/oa/BizTravelBLH_projectList.do";
		// Sent with no parameters; the reply arrives later through handler.
		NetUtil.accessWithPost(this, url, null, handler);
	}

	/**
	 * 显示名称包含指定文字的项目
	 */
	private void filter(String text) {
		// Both lists are cleared and refilled in the same loop so their indexes stay aligned.
		filterProjects.clear();
		names.clear();
		for (Bean bean : projects) {
			String name = bean.getFXmmc();
			// contains is case-sensitive and an empty text matches every named project; for
			// "Alpha" and "Beta", the text "B" keeps only "Beta". Projects with a null name are
			// never shown.
			if (name != null && name.contains(text)) {
				filterProjects.add(bean);
				names.add(name);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads "id" and "fXmmc" from each array element; null input gives an empty list, and a
	 * JSONException ends the loop.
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
					String fXmmc = obj.getString("fXmmc");

					Bean bean = new Bean();
					bean.setId(id);
					bean.setFXmmc(fXmmc);
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			// 解析出错时返回已解析的部分
		}
		return list;
	}
}
