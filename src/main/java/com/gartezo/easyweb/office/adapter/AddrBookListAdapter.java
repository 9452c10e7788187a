/*
 * Backs an expandable contact list with two parallel lists: groups holds one map per group whose
 * "group" entry is the header text, and childs holds that group's contacts at the same index. The
 * adapter keeps the caller's lists themselves, not copies, so callers add groups or contacts
 * through getGroupData and getChildData and then call notifyDataSetChanged. That call also expands
 * every group in the bound list view. A header or row view that the list passes back is reused,
 * and all its fields are rewritten on each bind.
 */
package com.gartezo.easyweb.office.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.easyweb.office.dao.bo.SysAddrBook;
import com.gartezo.easyweb.office.ui.activitiy.R;

import java.util.List;
import java.util.Map;

/**
 * 通讯录分组列表适配器
 */
public class AddrBookListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/** 通讯录列表 */
	private ExpandableListView listView;
	/** 分组数据，分组名称的键为group */
	private List<Map<String, String>> groups;
	/** 各分组的联系人 */
	private List<List<SysAddrBook>> childs;

	public AddrBookListAdapter(Context context, ExpandableListView listView,
			List<Map<String, String>> groups, List<List<SysAddrBook>> childs) {
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.groups = groups;
		this.childs = childs;
	}

	/**
	 * 分组数据集合（可直接添加分组）
	 */
	public List<Map<String, String>> getGroupData() {
		return groups;
	}

	/**
	 * 联系人数据集合（可直接添加联系人分组）
	 */
	public List<List<SysAddrBook>> getChildData() {
		return childs;
	}

	/**
	 * 取得指定位置的联系人
	 */
	public SysAddrBook getChildObject(int groupPosition, int childPosition) {
		// Both indexes go straight into the lists, so a position outside childs or outside that
		// group's contact list throws IndexOutOfBoundsException.
		return childs.get(groupPosition).get(childPosition);
	}

	/**
	 * 数据变化后展开所有分组
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// This runs after the superclass has notified observers; with three groups, expandGroup is
		// called for 0, 1 and 2, so no group stays collapsed after a data change.
		for (int i = 0; i < getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Group count comes from groups and child count from childs, so the two lists must be the
		// same length; a group with no matching contact list throws here.
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildObject(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are only positions and hasStableIds returns false, so an id follows the slot, not
		// the contact.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the position within its group, so the first contact of every group has
		// id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group, null);
		}
		TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
		// Only the map's "group" entry is shown; any other keys in the map are ignored.
		groupName.setText(groups.get(groupPosition).get("group"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_child, null);
		}
		SysAddrBook book = getChildObject(groupPosition, childPosition);
		ImageView childPhoto = (ImageView) convertView.findViewById(R.id.childPhoto);
		TextView childName = (TextView) convertView.findViewById(R.id.childName);
		TextView childPhone = (TextView) convertView.findViewById(R.id.childPhone);
		Bitmap photo = book.getPhoto();
		// The picture is cleared when a contact has no photo, so a reused row never keeps the
		// previous contact's image.
		if (photo != null) {
			childPhoto.setImageBitmap(photo);
		} else {
			childPhoto.setImageDrawable(null);
		}
		childName.setText(book.getUsername());
		childPhone.setText(book.getPhoneNumber());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
