/*
 * Shows notices in a list, one row per notice with its title and publish date. It reads directly
 * from the list it was given, so changes to that list appear once the adapter is notified. Row
 * views passed back by the list are reused, and ids are only positions.
 */
package com.gartezo.easyweb.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartezo.easyweb.office.bean.Notice;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.util.List;

/**
 * 公告列表适配器：显示标题与发布日期
 */
public class NoticeListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Notice> notices;

	public NoticeListAdapter(Context context, List<Notice> notices) {
		this.inflater = LayoutInflater.from(context);
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notice_list_item, null);
		}
		Notice notice = notices.get(position);
		TextView noticeTitle = (TextView) convertView.findViewById(R.id.noticeTitle);
		TextView noticeDate = (TextView) convertView.findViewById(R.id.noticeDate);
		noticeTitle.setText(notice.getTitle());
		// The publish date is already a string on the notice and is shown as it is, with no date
		// formatting.
		noticeDate.setText(notice.getPublishDate());
		return convertView;
	}
}
