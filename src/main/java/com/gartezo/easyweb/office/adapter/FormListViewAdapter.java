/*
 * Shows a list of form items, one row per item with its label and display text. Rows whose item is
 * not editable are reported as disabled, so the list view does not treat them as clickable. A row
 * view that the list passes back is reused.
 */
package com.gartezo.easyweb.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartezo.easyweb.office.bean.FormItem;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.util.List;

/**
 * 表单列表适配器：每行显示标签与内容
 */
public class FormListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FormItem> items;

	public FormListViewAdapter(Context context, List<FormItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 存在只读行（如姓名、部门）
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list view ask isEnabled for each row instead of treating every
		// row as enabled.
		return false;
	}

	/**
	 * 只读行不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// Follows FormItem.isEditable, which is true unless the four-argument constructor set it
		// to false.
		return items.get(position).isEditable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.form_list_item, null);
		}
		FormItem item = items.get(position);
		TextView formLabel = (TextView) convertView.findViewById(R.id.formLabel);
		TextView formText = (TextView) convertView.findViewById(R.id.formText);
		formLabel.setText(item.getLabel());
		// The row shows text, not value; the two differ once setText or setValue has changed only
		// one of them.
		formText.setText(item.getText());
		return convertView;
	}
}
