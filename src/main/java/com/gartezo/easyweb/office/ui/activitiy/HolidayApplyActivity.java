/*
 * Builds a leave-request form as a list of FormItem rows, lets the user fill the editable rows
 * through a type popup, date and time pickers or two child screens, and submits the values through
 * TaskService. Every edit goes through setItem, which updates the matching row and then enables or
 * disables the submit button depending on whether every required row has text. The child screens
 * send their text back to onActivityResult, which tells them apart by request code. On submit the
 * rows' key/value pairs are gathered into a map, a progress dialog is shown and the handler is
 * passed to startHolidayApply; handleMessage dismisses that dialog and then either finishes or
 * shows the error.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gartezo.easyweb.office.adapter.FormListViewAdapter;
import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.FormItem;
import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.service.TaskService;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.util.NetUtil;
import com.gartezo.easyweb.office.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HolidayApplyActivity extends Activity {
	
	/**
	 * Used as the request code when starting the reason screen, and also as the result code that
	 * screen sets, though onActivityResult looks only at requestCode.
	 */
	public static int REQUEST_CODE_REASON = 1;
	public static int REQUEST_CODE_HOUR_COUNT = 2;
	
	private TaskService taskService;
	private FormListViewAdapter adapter;
	
	private Button btnOk;
	private NavigatorBar navigatorBar;
	private ListView listViewHolidayApply;
	private ProgressDialog progressDialog;
	private TimePickerDialog timePickerDialogStart;
	private TimePickerDialog timePickerDialogEnd;
	private DatePickerDialog datePickerDialogStart;
	private DatePickerDialog datePickerDialogEnd;
	
	/**
	 * Bottom popup with four leave-type checkboxes; it is built by initPopupType at the end of
	 * onCreate and reused for every tap on the type row.
	 */
	private PopupWindow popupType;
	
	private CheckBox typePersonalLeave;
	private CheckBox typeWorkOff;
	private CheckBox typeHospital;
	private CheckBox typeOthers;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_new_holiday_apply);
		
		taskService = new TaskService(this);
		
		btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(HolidayApplyActivity.this);
				
				dialog.setTitle(getString(R.string.tip_submit_confirm));
				dialog.setIcon(android.R.drawable.ic_dialog_info);
				dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						Map<String, String> items = getFormItems();
						
						// progressDialog must be assigned before the handler runs, because
						// handleMessage dismisses it without a null check.
						progressDialog = ProgressDialog.show(HolidayApplyActivity.this, "", getString(R.string.wait_process_start));
						taskService.startHolidayApply(items, handler);
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
		});
		
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_holiday_apply);
		navigatorBar.setTitle(getString(R.string.apply_holiday));
		// The key "back" is what the listener below compares against.
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if(buttonKey.equals("back")){
					finish();
				}
			}
		});
		
		List<FormItem> items = initFormItems();
		adapter = new FormListViewAdapter(this, items);
		listViewHolidayApply = (ListView) findViewById(R.id.listViewHolidayApply);
		listViewHolidayApply.setAdapter(adapter);
		Utility.setListViewHeightBasedOnChildren(listViewHolidayApply);
		
		listViewHolidayApply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are dispatched by key; a row with a null or empty key is ignored, and the
				// username and department rows match no branch, so tapping them does nothing.
				FormItem item = (FormItem) parent.getAdapter().getItem(position);
				
				if (TextUtils.isEmpty(item.getKey())){
					return;
					
				}else if (item.getKey().equals("type")){
					popupType.showAtLocation((View) findViewById(R.id.mainHolidayApply), Gravity.BOTTOM, 0, 0);
					
				}else if (item.getKey().equals("reason")){
					Intent intent = new Intent(HolidayApplyActivity.this, HolidayApplyReasonActivity.class);
					// The current text is passed so the reason screen can prefill its field;
					// getItem returns "" when no row has the key.
					String reason = getItem("reason");
					intent.putExtra("reason", reason);
					startActivityForResult(intent, REQUEST_CODE_REASON);
					
				}else if (item.getKey().equals("startDate")){
					showStartDatePicker();
					
				}else if (item.getKey().equals("startTime")){
					showStartTimePicker();
					
				}else if (item.getKey().equals("endDate")){
					showEndDatePicker();
					
				}else if (item.getKey().equals("endTime")){
					showEndTimePicker();
					
				}else if (item.getKey().equals("hourCount")){
					Intent intent = new Intent(HolidayApplyActivity.this, HolidayApplyHoursActivity.class);
					intent.putExtra("hourCount", getItem("hourCount"));
					startActivityForResult(intent, REQUEST_CODE_HOUR_COUNT);
				}
				
			}
		});
		
		initPopupType();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not examined; the branch is picked by requestCode alone, and both children
		// always attach extras in back() before finishing.
		if (requestCode == REQUEST_CODE_REASON){
			String reason = data.getExtras().getString("reason");
			setItem("reason", reason);
			
		}else if (requestCode == REQUEST_CODE_HOUR_COUNT){
			setItem("hourCount", data.getExtras().getString("hourCount"));			
		}
		// Run after every return, because the new text can change a row's height.
		Utility.setListViewHeightBasedOnChildren(listViewHolidayApply);
	}
	
	/**
	 * Builds the nine rows in display order. Name and department come from the logged-in user and
	 * use the four-argument constructor with false; the other rows are marked required. Only the
	 * type row starts with text, so the submit button cannot be enabled until reason, both dates,
	 * both times and the hour count have each been set.
	 */
	private List<FormItem> initFormItems(){
		List<FormItem> items = new ArrayList<FormItem>();
		
		SysUser user = Global.getUser(HolidayApplyActivity.this);
		String username = user.getUsername();
		String dept = user.getDepartment();
		
		FormItem name = new FormItem("姓名", username, "username", false);
		FormItem department = new FormItem("部门", dept, "department", false);
		
		FormItem type = new FormItem("请假类别", "事假", "type");
		// The value is set explicitly because getFormItems submits getValue, not the displayed
		// text.
		type.setValue("事假");
		type.setRequired(true);
		
		FormItem reason = new FormItem("事由", "", "reason");
		reason.setRequired(true);
		
		FormItem dateStart = new FormItem("开始日期", "", "startDate");
		dateStart.setRequired(true);
		
		FormItem timeStart = new FormItem("开始时间", "", "startTime");
		timeStart.setRequired(true);
		
		FormItem dateEnd = new FormItem("结束日期", "", "endDate");
		dateEnd.setRequired(true);
		
		FormItem timeEnd = new FormItem("结束时间", "", "endTime");
		timeEnd.setRequired(true);
		
		FormItem hourCount = new FormItem("合计（小时）", "", "hourCount");
		hourCount.setRequired(true);
		
		items.add(name);
		items.add(department);
		items.add(type);
		items.add(reason);
		items.add(dateStart);
		items.add(timeStart);
		items.add(dateEnd);
		items.add(timeEnd);
		items.add(hourCount);
		
		return items;
	}
	
	private void initPopupType() {
		View view = getLayoutInflater().inflate(R.layout.task_new_holiday_apply_type, null);
		
		popupType = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupType.setOutsideTouchable(false);
		popupType.setFocusable(true);

		typePersonalLeave = (CheckBox) view.findViewById(R.id.typePersonalLeave);
		typeWorkOff = (CheckBox) view.findViewById(R.id.typeWorkOff);
		typeHospital = (CheckBox) view.findViewById(R.id.typeHospital);
		typeOthers = (CheckBox) view.findViewById(R.id.typeOthers);
		
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupType.dismiss();
			}
		});
		
		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each checked box adds a comma and then its label, in fixed order. For example,
				// with only the second and fourth boxes checked the buffer is ",A,B", and
				// substring(1) gives "A,B". If nothing is checked, the type row keeps its previous
				// text.
				StringBuffer msg = new StringBuffer();
				if (typePersonalLeave.isChecked()){
					msg.append(",");
					msg.append(typePersonalLeave.getText());
				}
				
				if (typeWorkOff.isChecked()){
					msg.append(",");
					msg.append(typeWorkOff.getText());
				}
				
				if(typeHospital.isChecked()){
					msg.append(",");
					msg.append(typeHospital.getText());
				}
				
				if(typeOthers.isChecked()){
					msg.append(",");
					msg.append(typeOthers.getText());
				}
				
				// drop the leading comma
				if (msg.length() > 0){
					String s = msg.substring(1);
					setItem("type", s);
				}
				
				popupType.dismiss();
			}
		});
	}
	
	/**
	 * The dialog is created on first use with today's date and then kept, so later taps reuse the
	 * same dialog instead of resetting it to today.
	 */
	private void showStartDatePicker(){
		if (datePickerDialogStart == null){
			Calendar c = Calendar.getInstance();
			
			datePickerDialogStart = new DatePickerDialog(HolidayApplyActivity.this, 
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1; no zero padding is added,
							// so month index 2 and day 7 produce "...-3-7".
							String date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
							setItem("startDate", date);
							datePickerDialogStart.dismiss();
						}
					}, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		
		datePickerDialogStart.show();
	}
	
	private void showStartTimePicker(){
		if (timePickerDialogStart == null){
			Calendar c = Calendar.getInstance();
			
			// The final true selects a 24-hour clock. Minutes are not padded, so 9:05 is stored as
			// "9:5".
			timePickerDialogStart = new TimePickerDialog(HolidayApplyActivity.this, 
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							String time = hourOfDay+":"+minute;
							setItem("startTime", time);
							timePickerDialogStart.dismiss();
						}
					}, c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE), true);
		}
		
		timePickerDialogStart.show();
	}
	
	/**
	 * Same as showStartDatePicker, but it writes the endDate row through its own cached dialog.
	 */
	private void showEndDatePicker(){
		if (datePickerDialogEnd == null){
			Calendar c = Calendar.getInstance();
			
			datePickerDialogEnd = new DatePickerDialog(HolidayApplyActivity.this, 
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							String date = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
							setItem("endDate", date);
							datePickerDialogEnd.dismiss();
						}
					}, c.get(Calendar.YEAR),c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		
		datePickerDialogEnd.show();
	}
	
	/**
	 * Same as showStartTimePicker, but it writes the endTime row.
	 */
	private void showEndTimePicker(){
		if (timePickerDialogEnd == null){
			Calendar c = Calendar.getInstance();
			
			timePickerDialogEnd = new TimePickerDialog(HolidayApplyActivity.this, 
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							String time = hourOfDay+":"+minute;
							setItem("endTime", time);
							timePickerDialogEnd.dismiss();
						}
					}, c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE), true);
		}
		
		timePickerDialogEnd.show();
	}
	
	/**
	 * Linear search by key; only the first matching row is updated, and its text and value are
	 * both set to the same string. The button state is recomputed afterwards even if no row
	 * matched.
	 */
	private void setItem(String key, String value){
		FormItem item;
		
		int c = adapter.getCount();
		for (int i=0; i<c; i++){
			item = (FormItem) adapter.getItem(i);
			if (item.getKey().equals(key)){
				item.setText(value);
				item.setValue(value);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
		if (isAllFilled()){
			btnOk.setEnabled(true);
			btnOk.setText(getString(R.string.ok));
			
		}else{
			btnOk.setEnabled(false);
			btnOk.setText(getString(R.string.tip_wait_complete));
		}
	}
	
	/**
	 * Returns the displayed text rather than the submitted value, or "" if no row has the key.
	 */
	private String getItem(String key){
		FormItem item;
		
		int c = adapter.getCount();
		for (int i=0; i<c; i++){
			item = (FormItem) adapter.getItem(i);
			if (item.getKey().equals(key)){
				return item.getText();
			}
		}
		
		return "";
	}

	/**
	 * Stops at the first required row whose text is null or empty. Rows that are not required
	 * never block submission.
	 */
	private boolean isAllFilled() {
		boolean isAllFilled = true;
		FormItem item;
		
		int c = adapter.getCount();
		for (int i=0; i<c; i++){
			item = (FormItem) adapter.getItem(i);
			if (item.isRequired() && TextUtils.isEmpty(item.getText())){
				isAllFilled = false;
				break;
			}
		}
		
		return isAllFilled;
	}
	
	/**
	 * Includes every row, including the non-required name and department. If two rows shared a
	 * key, the later one would overwrite the earlier one in the map.
	 */
	private Map<String, String> getFormItems(){
		Map<String, String> map = new HashMap<String, String>();
		FormItem item;
		
		int c = adapter.getCount();
		for (int i=0; i<c; i++){
			item = (FormItem) adapter.getItem(i);
			map.put(item.getKey(), item.getValue());
		}
		
		return map;
	}
	
	/**
	 * Created during construction on the main thread, so it handles messages on that thread and
	 * can safely dismiss dialogs and show toasts. On failure the toast reads the message, a space,
	 * then the code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			Response response = NetUtil.getResponse(msg);
			if (response.isSuccess()) {
				Toast.makeText(HolidayApplyActivity.this, getString(R.string.tip_submit_success), Toast.LENGTH_SHORT).show();
				finish();
				
			} else {
				Toast.makeText(HolidayApplyActivity.this, response.getMessage() + " " + response.getCode(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
