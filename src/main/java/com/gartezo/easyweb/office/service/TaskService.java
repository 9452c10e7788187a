/*
 * Sends office task requests to the server: holiday applications are posted as given, while
 * attendance requests first go through transMap, which swaps the localized on-duty or off-duty
 * label in the type entry for a numeric code. Results reach the caller through the Handler it
 * passes in, not as return values.
 */
package com.gartezo.easyweb.office.service;

import android.content.Context;
import android.os.Handler;

import com.gartezo.easyweb.office.bean.FormFile;
import com.gartezo.easyweb.office.dao.impl.BaseDao;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class TaskService {

	private Context context;
	private BaseDao dao;

	public TaskService(Context context) {
		this.context = context;
		dao = BaseDao.getInstance(context);
	}

	public void startHolidayApply(Map<String, String> config,
			Handler refreshHandler) {
		String url = "http://oa.example/oa/Task_startHolidayApply.do";
		NetUtil.accessWithPost(context, url, config, refreshHandler);
	}

	/**
	 * Rewrites the type entry in place and returns the same map: the on-duty label becomes "0",
	 * the off-duty label "1", and any other value is left unchanged.
	 */
	private Map<String, String> transMap(Map<String, String> requestParams) {
		String type = requestParams.get("type");
		if (type.equals(context.getString(R.string.on_duty))) {
			requestParams.put("type", "0");
		} else if (type.equals(context.getString(R.string.off_duty))) {
			requestParams.put("type", "1");
		}
		return requestParams;
	}

	public void prepareAttendence(Map<String, String> requestParams,
			Handler updateHandler) {
		requestParams = transMap(requestParams);
		String type = requestParams.get("type");
		// Only the translated type is sent, in the query string; the POST body is an empty map, so
		// the other request entries do not go out.
		String api = "http://oa.example/oa/Attendence_prepare.do?type="
				+ type;
		NetUtil.accessWithPost(context, api, new HashMap<String, String>(),
				updateHandler);
	}

	public void saveAttendence(Map<String, String> requestParams,
			FormFile fileUpload, Handler updateHandler) {
		requestParams = transMap(requestParams);
		// Both branches use the same upload endpoint; with no photo an empty FormFile array is
		// passed so the request fields are still uploaded.
		if (fileUpload == null) {
			NetUtil.upload(context,
					"http://oa.example/oa/Attendence_signPicUpload.do",
					requestParams, new FormFile[] {}, updateHandler);
		} else {
			NetUtil.upload(context,
					"http://oa.example/oa/Attendence_signPicUpload.do",
					requestParams, new FormFile[] { fileUpload }, updateHandler);
		}
	}

}
