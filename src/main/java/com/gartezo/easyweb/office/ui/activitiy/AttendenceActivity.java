/*
 * Builds and submits the attendance check-in form. onCreate fills a six-row form from the current
 * user, today's date and the hour, then wires row clicks: the type row opens a popup, the location
 * row starts a lookup and the description row opens an editor. A location lookup also starts by
 * itself 500 ms after creation. Tapping the photo deletes any earlier capture and launches the
 * camera, which writes to the path kept in imagePath. Submitting runs confirm dialog →
 * prepareAttendence → attendencePrepareHandler → saveAttendence → attendenceSaveHandler. Every
 * setItem call re-checks the required rows to enable or disable the OK button.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.gartezo.easyweb.office.adapter.FormListViewAdapter;
import com.gartezo.easyweb.office.base.Global;
import com.gartezo.easyweb.office.base.Response;
import com.gartezo.easyweb.office.bean.FormFile;
import com.gartezo.easyweb.office.bean.FormItem;
import com.gartezo.easyweb.office.dao.bo.SysUser;
import com.gartezo.easyweb.office.service.TaskService;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;
import com.gartezo.easyweb.office.util.LocationUtil;
import com.gartezo.easyweb.office.util.LogUtil;
import com.gartezo.easyweb.office.util.NetUtil;
import com.gartezo.easyweb.office.util.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤签到
 */
public class AttendenceActivity extends Activity {

	private ListView listViewAttendence;
	private NavigatorBar navigatorBar;
	private FormListViewAdapter adapter;

	/**
	 * Created on first use in showSignDatePicker and reused on later calls.
	 */
	private DatePickerDialog datePickerDialogSignDate;

	/**
	 * Built once in initPopupType. It must exist before the type row is clicked.
	 */
	private PopupWindow popupType;
	private RadioGroup typeAttendenceGroup;

	private Button btnOk;

	private TaskService taskService;

	private ProgressDialog progressDialog;

	/**
	 * Path of the latest camera output. It is set before the camera starts and read both when the
	 * photo returns and when the form is submitted.
	 */
	private String imagePath;
	public static final int REQUEST_CODE_CAPTURE = 1;

	private ImageView signLocPic;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_attendence);

		taskService = new TaskService(this);

		signLocPic = (ImageView) findViewById(R.id.signLocPic);
		signLocPic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removes the previous capture so only the newest photo stays on disk and is
				// uploaded.
				if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
					File delete = new File(imagePath);
					if (delete.exists()) {
						delete.delete();
					}
				}

				// If the capture is cancelled, the preview stays blank, and at submit time the
				// file at the new path does not exist, so no photo is attached.
				signLocPic.setImageDrawable(null);

				takePicture();
			}
		});

		navigatorBar = (NavigatorBar) this.findViewById(R.id.navigator_attendence);
		navigatorBar.setTitle(this.getString(R.string.attendence_sign));

		// 添加标题栏按钮
		navigatorBar.addButton(this.getString(R.string.back), "back", -1);

		navigatorBar.addButton(this.getString(R.string.detial), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AttendenceActivity.this,AttendDetialActivity.class);
				startActivity(i);
			}
		});
		// 标题栏事件
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

			@Override
			public void onButtonClick(String buttonKey) {

				if (buttonKey.equals("back")) {
					AttendenceActivity.this.finish();
				}
			}
		});

		List<FormItem> items = initFormItems();
		adapter = new FormListViewAdapter(this, items);

		listViewAttendence = (ListView) this.findViewById(R.id.listViewAttendence);
		listViewAttendence.setAdapter(adapter);
		// Stretches the list to fit all of its rows. It is called again whenever row text changes,
		// at 546 and 626.
		Utility.setListViewHeightBasedOnChildren(listViewAttendence);

		listViewAttendence.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				FormItem item = (FormItem) adapter.getItem(position);

				if (!TextUtils.isEmpty(item.getKey())) {
					String key = item.getKey();
					if (key.equals("type")) {
						// 选择签到类型
						popupType.showAtLocation((View) findViewById(R.id.attendenecMainLayout), Gravity.BOTTOM, 0, 0);

					} else if (key.equals("signDate")) {

					} else if (key.equals("signLoc")) {
						// 定位 handlerLocation
						LocationUtil.getLocation(getApplicationContext(), handlerLocation);

					} else if (key.equals("desc")) {
						// 输入描述
						Intent intent = new Intent(AttendenceActivity.this, AttendenceDescActivity.class);
						// Passes the current description so the editor opens with it. The edited
						// text comes back through onActivityResult under REQUEST_CODE_DESC.
						String desc = getItem("desc");
						intent.putExtra("desc", desc);
						startActivityForResult(intent, REQUEST_CODE_DESC);
					}
				}

			}
		});

		btnOk = (Button) this.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AttendenceActivity.this).setTitle(getString(R.string.tip_submit_confirm)).setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// The progress dialog stays up until the prepare step fails or the
								// save handler runs.
								progressDialog = ProgressDialog.show(AttendenceActivity.this, "", getString(R.string.wait_submit));

								// Values are collected here for the prepare call, and again at 583
								// for the save call.
								Map<String, String> items = getFormItems();
								taskService.prepareAttendence(items, attendencePrepareHandler);
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();

			}
		});

		initPopupType();

		// A lookup starts after 500 ms unless handlerLocation handles any message first. Its
		// removeCallbacks then cancels this pending run.
		handlerLocation.postDelayed(initLocation, 500);
	}

	/**
	 * 初始化表单项
	 * 
	 * @return
	 */
	private List<FormItem> initFormItems() {
		List<FormItem> items = new ArrayList<FormItem>();

		SysUser user = Global.getUser(this);
		String username = user.getUsername();
		String dept = user.getDepartment();

		FormItem name = new FormItem("姓名", username, "username", false);
		FormItem department = new FormItem("部门", dept, "department", false);

		Calendar c = Calendar.getInstance();
		// The month is 0-based, so 1 is added, and there is no zero padding. Month index 2 and day
		// 5 give "Y-3-5".
		String currentDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		FormItem signDate = new FormItem("签到日期", currentDate, "signDate", false);
		// The value is set separately because getFormItems submits getValue, while the row shows
		// its text.
		signDate.setValue(currentDate);

		// 获得当前小时
		Time t = new Time();
		t.setToNow();
		int hour = t.hour;

		Log.d("当前小时", "" + hour);

		FormItem type;
		// Hours 0–11 give the first type and hours 12–23 the second. At 11:59 the hour is 11,
		// which gives the first type; at 12:00 it gives the second.
		if (hour < 12) {
			// 上午 签到类型：上班
			type = new FormItem("签到类型", "上班", "type");
			type.setValue("上班");
			type.setRequired(true);
		} else {
			// 签到类型：下班
			type = new FormItem("签到类型", "下班", "type");
			type.setValue("下班");
			type.setRequired(true);
		}

		// Required and initially empty, so isAllFilled stays false until a location address is set
		// through setItem.
		FormItem signLoc = new FormItem("签到地点", "", "signLoc");
		signLoc.setRequired(true);

		FormItem desc = new FormItem("描述", "", "desc");

		// The insertion order here is the row order on screen.
		items.add(name);
		items.add(department);
		items.add(signDate);
		items.add(type);
		items.add(signLoc);
		items.add(desc);

		return items;
	}

	/**
	 * 初始化考勤类型弹出框
	 */
	private void initPopupType() {
		View view = getLayoutInflater().inflate(R.layout.task_attendence_type, null);
		popupType = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		popupType.setOutsideTouchable(false);
		popupType.setFocusable(true);

		typeAttendenceGroup = (RadioGroup) view.findViewById(R.id.typeAttendenceGroup);

		typeAttendenceGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The label of the checked button becomes both the text and the value of the
				// "type" row.
				int btnRadioId = group.getCheckedRadioButtonId();

				RadioButton btnRadio = (RadioButton) popupType.getContentView().findViewById(btnRadioId);

				setItem("type", btnRadio.getText().toString());

				popupType.dismiss();
			}
		});

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupType.dismiss();
			}
		});
	}

	/**
	 * 显示考勤日期选择控件
	 */
	private void showSignDatePicker() {
		if (datePickerDialogSignDate == null) {

			Calendar c = Calendar.getInstance();

			datePickerDialogSignDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

					// month 从 0 开始
					String date = year + "-" + (month + 1) + "-" + dayOfMonth;

					setItem("signDate", date);

					datePickerDialogSignDate.dismiss();
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}

		datePickerDialogSignDate.show();
	}

	/**
	 * Only the first item with a matching key is updated. The OK button state is recalculated even
	 * when no key matches.
	 */
	private void setItem(String key, String value) {
		for (int i = 0, c = adapter.getCount(); i < c; i++) {
			FormItem item = (FormItem) adapter.getItem(i);
			if (item.getKey().equals(key)) {
				item.setText(value);
				item.setValue(value);
				adapter.notifyDataSetChanged();
				break;
			}
		}

		if (isAllFilled()) {
			btnOk.setEnabled(true);
			btnOk.setText(getString(R.string.ok));
		} else {
			btnOk.setEnabled(false);
			btnOk.setText(getString(R.string.tip_wait_complete));
		}
	}

	/**
	 * Returns the shown text, not the value, or "" when no row has this key.
	 */
	private String getItem(String key) {

		for (int i = 0, c = adapter.getCount(); i < c; i++) {
			FormItem item = (FormItem) adapter.getItem(i);
			if (item.getKey().equals(key)) {
				return item.getText();
			}
		}

		return "";
	}

	/**
	 * 判断必填项是否填写完毕
	 * 
	 * @return 如果已完毕返回true，否则返回false
	 */
	private boolean isAllFilled() {
		// A required row fails when its text is null or "". The loop stops at the first such row.
		boolean isAllFilled = true;

		for (int i = 0, c = adapter.getCount(); i < c; i++) {
			FormItem item = (FormItem) adapter.getItem(i);
			if (item.isRequired() && TextUtils.isEmpty(item.getText())) {
				isAllFilled = false;
				break;
			}

		}

		return isAllFilled;
	}

	/**
	 * 获得表单项的值
	 * 
	 * @return 表单项Map
	 */
	private Map<String, String> getFormItems() {
		// Maps each row's key to its value, so the six keys become the submitted field names.
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0, c = adapter.getCount(); i < c; i++) {
			FormItem item = (FormItem) adapter.getItem(i);
			map.put(item.getKey(), item.getValue());
		}

		return map;
	}

	/**
	 * Handled codes: 0 asks to open the location settings, 1 starts a lookup, and 2 carries an
	 * address under "addr".
	 */
	Handler handlerLocation = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message cancels the delayed initLocation run, so the automatic lookup happens at
			// most once and not after an earlier result.
			removeCallbacks(initLocation);
			Bundle data;
			switch (msg.what) {
			case 0:
				new AlertDialog.Builder(AttendenceActivity.this).setTitle(getString(R.string.tip_open_gps)).setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// 提示去开启GPS
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Request code 0 matches neither code checked in onActivityResult,
								// so returning from settings does nothing. The user has to tap the
								// location row again.
								startActivityForResult(intent, 0); // 此为设置完成后返回到获取界面
							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
			case 1:
				LocationUtil.getLocation(getApplicationContext(), handlerLocation);
				break;
			case 2:
				data = msg.getData();
				String addr = data.getString("addr");
				// 设置签到地址
				if (!TextUtils.isEmpty(addr)) {
					setItem("signLoc", addr);
				}

				Utility.setListViewHeightBasedOnChildren(listViewAttendence);
				break;
			}
		}
	};

	/**
	 * Routes the first lookup through handlerLocation's case 1, so it uses the same path as a row
	 * click.
	 */
	Runnable initLocation = new Runnable() {

		@Override
		public void run() {
			Message msg = handlerLocation.obtainMessage();
			msg.what = 1;

			handlerLocation.sendMessage(msg);
		}
	};

	/**
	 * 签到准备Handler
	 */
	private Handler attendencePrepareHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Response response = NetUtil.getResponse(msg);
			// Saving only happens after a successful prepare. The photo is attached under the
			// field name "signLocPic", and only when its file exists.
			if (response.isSuccess()) {
				// 保存签到
				FormFile uploadFile = null;
				if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
					File file = new File(imagePath);
					if (file.exists()) {
						uploadFile = new FormFile(file.getName(), file, "signLocPic", "application/octet-stream");
					}
				}

				taskService.saveAttendence(getFormItems(), uploadFile, attendenceSaveHandler);
			} else {
				progressDialog.dismiss();
				// Shows the server message followed by the code, separated by a space.
				Toast.makeText(AttendenceActivity.this, response.getMessage() + " " + response.getCode(), Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * 签到保存Handler
	 */
	private Handler attendenceSaveHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Response response = NetUtil.getResponse(msg);

			// Dismissed before the result is shown, for success and failure alike.
			progressDialog.dismiss();

			Looper.prepare();
			if (response.isSuccess()) {
				Toast.makeText(AttendenceActivity.this, getString(R.string.tip_submit_success), Toast.LENGTH_SHORT).show();
				AttendenceActivity.this.finish();
			} else {
				Toast.makeText(AttendenceActivity.this, response.getMessage() + " " + response.getCode(), Toast.LENGTH_SHORT).show();
			}
			Looper.loop();
		}
		
	};

	public static final int REQUEST_CODE_DESC = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Checking for null data sends a cancelled description edit to the else branch, where the
		// capture check fails and nothing happens.
		if (requestCode == REQUEST_CODE_DESC && data != null) {
			Bundle bundle = data.getExtras();
			String desc = bundle.getString("desc");
			setItem("desc", desc);
			Utility.setListViewHeightBasedOnChildren(listViewAttendence);
		} else {
			// The camera wrote to imagePath through EXTRA_OUTPUT, so the photo is read from that
			// file rather than from the result intent.
			if (requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
				LogUtil.d("照片拍摄完毕！");

				try {
					// 按控件大小抽样解码，避免整幅照片占满内存
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imagePath, options);
					// Uses the smaller whole-number shrink ratio. A 3000×2000 photo for a 300×200
					// view gives min(10, 10) = 10. Math.max(1, …) keeps the divisor at 1 when the
					// view has not been measured yet (size 0).
					options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, signLocPic.getWidth()),
							options.outHeight / Math.max(1, signLocPic.getHeight())));
					options.inJustDecodeBounds = false;
					Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

					int width = bitmap.getWidth();
					int height = bitmap.getHeight();

					int w = signLocPic.getWidth();
					int h = signLocPic.getHeight();

					// Each axis is scaled separately to the exact view size, so the aspect ratio
					// can change. A 300×200 bitmap in a 300×300 view scales by 1.0 and 1.5.
					float scaleWidth = ((float) w / width);
					float scaleHeight = ((float) h / height);

					Matrix matrix = new Matrix();
					matrix.setScale(scaleWidth, scaleHeight);

					Bitmap resizeBitMap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

					BitmapDrawable bitmapDrawable = new BitmapDrawable(resizeBitMap);

					signLocPic.setImageDrawable(bitmapDrawable);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private void takePicture() {
		// 在存储卡上创建目录，存放拍摄的文件
		String dir = Environment.getExternalStorageDirectory().getPath() + "/download";
		
		LogUtil.d("拍摄图片存放目录 ："+dir);
		
		// The name has one-second resolution, so two captures in the same second share a file
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date()) + ".jpg";

		String dstFile = dir + "/" + fileName;

		File file = new File(dstFile);
		// Makes sure the parent directory exists so the camera can write the file.
		if (!file.exists()) {
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}

		Uri uri = Uri.fromFile(file);

		Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intentCapture.putExtra("imagePath", dstFile);

		// Stored before launching so that onActivityResult and the upload read the same path.
		this.imagePath = dstFile;

		startActivityForResult(intentCapture, AttendenceActivity.REQUEST_CODE_CAPTURE);
	}

}
