/*
 * Collects a business-trip application and posts it as a form. The inputs are a project and
 * destinations picked in child activities, a date range, a loan amount and note, and typed task
 * rows for each day. The field list holds one inner list of rows per day in the range, and
 * changing either date rebuilds it. MyAdapter draws each day with a nested adapter whose rows
 * write their type and description straight back into those Bean objects. On submit, the header
 * fields are sent as fastjson text under baseInfo, and the day rows are flattened through
 * Bean.toString into bracketed text under taskList. A reply code of "1" closes the screen.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.somnus.pikerviewlib.TimePickerView;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.ui.widget.NoScrollListView;
import com.gartezo.easyweb.office.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出差申请
 */
public class AttendenceActivity2 extends Activity {
	private NavigatorBar navigatorBar;
	private NoScrollListView listView;
	private TextView tv1,start_tv,end_tv,tv4;
	private EditText edt1,edt2;
	private MyAdapter myAdapter;
	/**
	 * Entry i is the day at start date plus i days, and each Bean in it is one task row for that
	 * day; onCreate seeds one day with one row.
	 */
	private List<List<Bean>> list = new ArrayList<>();
	/**
	 * projectId is the id from the latest SearchActivity result; ccd is a comma-joined id list
	 * that grows with each AdressActivity result and is not cleared in this class.
	 */
	private String projectId,ccd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_attendence2);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_attendence);
		navigatorBar.setTitle("出差申请");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.addButton("提交", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure with a toast, so the user sees
				// one problem at a time.
				if(TextUtils.isEmpty(projectId)){
					Toast.makeText(AttendenceActivity2.this, "请选择项目名称", Toast.LENGTH_LONG).show();
					return;
				}
				if(TextUtils.isEmpty(ccd)){
					Toast.makeText(AttendenceActivity2.this, "请选择项出差地", Toast.LENGTH_LONG).show();
					return;
				}
				if(TextUtils.isEmpty(edt1.getText().toString().trim())){
					Toast.makeText(AttendenceActivity2.this, "请输入借款金额", Toast.LENGTH_LONG).show();
					return;
				}
				if(TextUtils.isEmpty(edt2.getText().toString().trim())){
					Toast.makeText(AttendenceActivity2.this, "请输入借款说明", Toast.LENGTH_LONG).show();
					return;
				}
				// getDaySub returns 0 when either date fails to parse, so such input passes this
				// check.
				if(getDaySub(start_tv.getText().toString().trim(), end_tv.getText().toString().trim()) < 0){
					Toast.makeText(AttendenceActivity2.this, "结束日期不能早于开始日期", Toast.LENGTH_LONG).show();
					return;
				}
				// Every row of every day needs both a type and a description; rows start with null
				// fields, so any row left untouched blocks submission.
				for(List<Bean> list1:list){
					for(Bean bean:list1){
						if(TextUtils.isEmpty(bean.getType()) || TextUtils.isEmpty(bean.getDescription())){
							Toast.makeText(AttendenceActivity2.this, "请将信息填写完整再提交", Toast.LENGTH_LONG).show();
							return;
						}
					}
				}
				// The same row class is reused to carry the header fields for baseInfo.
				Bean bean = new Bean();
				bean.setStartTime(start_tv.getText().toString().trim());
				bean.setEndTime(end_tv.getText().toString().trim());
				bean.setProjectId(projectId);
				bean.setCcd(ccd);
				bean.setJkje(edt1.getText().toString().trim());
				bean.setJksm(edt2.getText().toString().trim());
				
				// Each day becomes Arrays.toString of its rows, e.g. a day with two rows gives
				// "[D,T1,X1, T2,X2]", and the outer Arrays.toString below wraps all days as
				// "[[D,T1,X1, T2,X2], [D2,T3,X3]]", because only the first row of a day carries a
				// date.
				String[] str = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					Bean[] bean4 = new Bean[list.get(i).size()];
					bean4 = list.get(i).toArray(bean4);
					str[i] = Arrays.toString(bean4);
					
				}
				// The dialog stays up until the response handler dismisses it.
				final ProgressDialog dialog = ProgressDialog.show(AttendenceActivity2.this,"","");
				String url = "http://office.example/oa/BizTravelBLH_bizTravelSave.do";
				Map<String, String> map = new HashMap<String, String>();
				map.put("baseInfo", JSON.toJSONString(bean));
				// taskList is the bracketed text built above, not JSON.
				map.put("taskList", Arrays.toString(str));
				Log.e("baseInfo", JSON.toJSONString(bean));
				Log.e("taskList", Arrays.toString(str));
				// The Handler is created on the UI thread inside onClick, so handleMessage can
				// touch views and show toasts.
				NetUtil.accessWithPost(AttendenceActivity2.this, url, map, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						dialog.dismiss();
						Response re = NetUtil.getResponse(msg);
						try {
							JSONObject js = new JSONObject(re.getSourceResult());
							// Only a "code" of "1" counts as success, and it shows the server's
							// message and closes the screen; any other code, or a body that is not
							// JSON, shows the Response message and code instead.
							if("1".equals(js.getString("code"))){
								Toast.makeText(AttendenceActivity2.this, js.getString("message"), Toast.LENGTH_LONG).show();
								finish();
							}else{
								Toast.makeText(AttendenceActivity2.this, re.getMessage() + " " + re.getCode(), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AttendenceActivity2.this, re.getMessage() + " " + re.getCode(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		});
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			
			@Override
			public void onButtonClick(String buttonKey) {
				// Only the "back" key is handled here; the submit button has its own listener.
				if(buttonKey.equals("back")){
					finish();
				}
			}
		});
		
		// The initial single day with one empty row matches start and end both being set to today
		// below.
		List<Bean> list2 = new ArrayList<>();
		list2.add(new Bean());
		list.add(list2);
		
		listView = (NoScrollListView) findViewById(R.id.listView);
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		
		tv1 = (TextView) findViewById(R.id.tv1);
		start_tv = (TextView) findViewById(R.id.start_tv);
		end_tv = (TextView) findViewById(R.id.end_tv);
		tv4 = (TextView) findViewById(R.id.tv4);
		
		edt1 = (EditText) findViewById(R.id.edt1);
		edt2 = (EditText) findViewById(R.id.edt2);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month1 = c.get(Calendar.MONTH)+1;
		// Month and day are zero-padded to two digits, e.g. month 3 becomes "03", so the text
		// matches the yyyy-MM-dd pattern parsed elsewhere.
		String month = month1 < 10 ? "0" +month1 : month1+"";
		int day1 = c.get(Calendar.DATE);
		String day = day1 < 10 ? "0" +day1 : day1+"";
		
		start_tv.setText(year + "-" + month + "-" + day);
		end_tv.setText(year + "-" + month + "-" + day);
		
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both child screens use request code 0; onActivityResult tells them apart by
				// result code 1 for a project and 2 for a destination.
				startActivityForResult(new Intent(AttendenceActivity2.this, SearchActivity.class), 0);
			}
		});
		start_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateSelect(start_tv);
			}
		});
		end_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateSelect(end_tv);
			}
		});
		tv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AttendenceActivity2.this, AdressActivity.class), 0);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The extra "Bean" is the app's shared bean class, not the inner Bean; its getFXmmc value
		// is shown and its id is kept as projectId.
		if(requestCode == 0 && resultCode ==1){
			tv1.setText(((com.gartezo.easyweb.office.bean.Bean) data.getSerializableExtra("Bean")).getFXmmc());
			projectId = ((com.gartezo.easyweb.office.bean.Bean) data.getSerializableExtra("Bean")).getId();
		}else  if(requestCode == 0 && resultCode == 2){
			// The first destination replaces the empty text, and later ones append ",name" and
			// ",id" in step, e.g. picks A then B give ccd "idA,idB" with both names shown.
			if(TextUtils.isEmpty(ccd)){
				tv4.setText(((com.gartezo.easyweb.office.bean.Bean) data.getSerializableExtra("Bean")).getMc());
				ccd = ((com.gartezo.easyweb.office.bean.Bean) data.getSerializableExtra("Bean")).getId();
			}else{
				tv4.setText(tv4.getText().toString().trim()+","+((com.gartezo.easyweb.office.bean.Bean) data.getSerializableExtra("Bean")).getMc());
				ccd = ccd +"," + ((com.gartezo.easyweb.office.bean.Bean) data.getSerializableExtra("Bean")).getId();
			}
		}
	}
	
	/**
	 * The picker opens at the current time rather than at the date already shown in tv, and the
	 * chosen date is written back as yyyy-MM-dd.
	 */
	public void showDateSelect(TextView tv) {
		final TextView textView = tv;
		final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		TimePickerView timePickerView = new TimePickerView(this,
				TimePickerView.Type.YEAR_MONTH_DAY);
		timePickerView.setTime(new Date());
		timePickerView.setCyclic(false);
		timePickerView.setCancelable(true);
		timePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				textView.setText(dateformat.format(date));
				
				// Choosing either date rebuilds list with day+1 empty days, which drops rows
				// already typed; e.g. start on the 1st and end on the 3rd gives day 2 and three
				// days, while an end before the start gives a negative day and an empty list.
				int day = (int) getDaySub(start_tv.getText().toString().trim(), end_tv.getText().toString().trim());
				list.clear();
				for(int i = 0;i <= day;i ++){
					List<Bean> list2 = new ArrayList<>();
					list2.add(new Bean());
					list.add(list2);
				}
				myAdapter.notifyDataSetChanged();
			}
		});
		timePickerView.show();
	}
	
	/**
	 * Returns whole days from beginDateStr to endDateStr, negative when the end is earlier; on any
	 * parse error it returns 0 after printing the trace.
	 */
	public  long getDaySub(String beginDateStr,String endDateStr)
    {
        long day=0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate;
        Date endDate;
        
        try
        {
            beginDate = format.parse(beginDateStr);
            endDate= format.parse(endDateStr);   
            // Integer division by 86,400,000 ms truncates toward zero, e.g. two days apart gives
            // 172,800,000 / 86,400,000 = 2.
            day=(endDate.getTime()-beginDate.getTime())/(24*60*60*1000);
            System.out.println("相隔的天数="+day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
      return day;
    }
	
	/**
	 * Parses today, adds somedays whole days of milliseconds and formats it back; if parsing fails
	 * it returns the fixed error text set in s instead of throwing.
	 */
	public static String addSomeday(String today, int somedays) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		String s = "输入格式错误";
		try {
			// The 24L literal keeps the product in long arithmetic, so large day counts don't
			// overflow int.
			d = new Date(f.parse(today).getTime() + 24L * 60 * 60 * 1000 * somedays);
			s = f.format(d);
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * Holds one task row (type, description and, on a day's first row, date); on submit it also
	 * carries the header fields.
	 */
	class Bean{
		
		private String type,description,date;
		String startTime,endTime,ccd,jksm,jkje,projectId;
		
		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getJkje() {
			return jkje;
		}

		public void setJkje(String jkje) {
			this.jkje = jkje;
		}

		public String getProjectId() {
			return projectId;
		}

		public void setProjectId(String projectId) {
			this.projectId = projectId;
		}

		public String getEndTime() {
			return endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getCcd() {
			return ccd;
		}

		public void setCcd(String ccd) {
			this.ccd = ccd;
		}

		public String getJksm() {
			return jksm;
		}

		public void setJksm(String jksm) {
			this.jksm = jksm;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

	
		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
		
		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		/**
		 * Defines each row's text in taskList: "date,type,description" when a date is set,
		 * otherwise "type,description"; null fields print as "null".
		 */
		@Override
		public String toString() {
			if(date == null){
				return type + ","+ description;
			}else{
				return date+","+ type + ","+ description;
			}
		}
	}
	
	/**
	 * Shows one item per day; each getView inflates a new view and a new nested row adapter bound
	 * to that day's index.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = getLayoutInflater().inflate(R.layout.task_attendence2_item, null);
			NoScrollListView listView = (NoScrollListView) convertView.findViewById(R.id.listView);
			final int index = position;
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText("项目列表" + (position+1));
			final TextView time = (TextView) convertView.findViewById(R.id.tv2);
			// The day label is the start date plus position days, so item 0 shows the start date.
			time.setText(addSomeday(start_tv.getText().toString().trim(),position));
			TextView add_tv = (TextView) convertView.findViewById(R.id.add_tv);
			TextView add2_tv = (TextView) convertView.findViewById(R.id.add2_tv);
			TextView add3_tv = (TextView) convertView.findViewById(R.id.add3_tv);
			// A day with one row offers only add; with more rows it offers add and remove, and
			// since remove only shows above one row, a day never drops below one row.
			if(list.get(index).size() == 1){
				add_tv.setVisibility(View.VISIBLE);
				add2_tv.setVisibility(View.GONE);
				add3_tv.setVisibility(View.GONE);
			}else{
				add_tv.setVisibility(View.GONE);
				add2_tv.setVisibility(View.VISIBLE);
				add3_tv.setVisibility(View.VISIBLE);
			}
			// Both add buttons append an empty row and refresh the outer adapter, which rebuilds
			// every day view and its nested list.
			add_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					list.get(index).add(new Bean());
					myAdapter.notifyDataSetChanged();
				}
			});
			add2_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					list.get(index).add(new Bean());
					myAdapter.notifyDataSetChanged();
				}
			});
			add3_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Remove always drops the last row of this day.
					list.get(index).remove(list.get(index).size()-1);
					myAdapter.notifyDataSetChanged();
				}
			});
			listView.setAdapter(new BaseAdapter() {
				
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					final int index2 = position;
					convertView = getLayoutInflater().inflate(R.layout.task_attendence3_item, null);
					final TextView tv = (TextView) convertView.findViewById(R.id.tv1);
					tv.setText("实施类型" + (position + 1));
					TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
					tv2.setText("任务描述" + (position + 1));
					final TextView lx_tv = (TextView) convertView.findViewById(R.id.lx_tv);
					// The type shown comes from the stored Bean, so it survives the rebuilds
					// caused by add, remove or date changes.
					lx_tv.setText(list.get(index).get(index2).getType());
					
					// Only the first row of each day is stamped with the day's date.
					if(index2 == 0){
						list.get(index).get(index2).setDate(time.getText().toString().trim());
					}
					
					convertView.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							  AlertDialog.Builder builder = new AlertDialog.Builder(AttendenceActivity2.this);
							  builder.setTitle("请选择实施类型");
							  final String[] types = {"软件实施", "硬件实施", "培训", "学习", "招聘","现场测试", "项目沟通", "需求调研", "项目验收"};
							  // The picked label is both shown and stored as the row's type.
							  builder.setItems(types, new DialogInterface.OnClickListener() {
							   @Override
							   public void onClick(DialogInterface dialog, int which) {
								  lx_tv.setText(types[which]);
								  list.get(index).get(index2).setType(lx_tv.getText().toString().trim());
							   }
							  });
							  builder.show();
						}
					});
					
					final EditText edt = (EditText) convertView.findViewById(R.id.edt);
					// The stored text is restored before the watcher is attached, so restoring it
					// doesn't trigger a write-back.
					edt.setText(list.get(index).get(index2).getDescription());
					edt.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							// Every edit is written to the row at once; the data is held in the
							// Bean list, not in the views.
							list.get(index).get(index2).setDescription(s.toString());
						}
					});
					return convertView;
				}
				
				@Override
				public long getItemId(int position) {
					return 0;
				}
				
				@Override
				public Object getItem(int position) {
					return null;
				}
				
				@Override
				public int getCount() {
					// The nested list has as many rows as this day holds.
					return list.get(index).size();
				}
			});
			return convertView;
		}
	}
}
