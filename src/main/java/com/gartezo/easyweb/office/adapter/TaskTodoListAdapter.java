/*
 * Backs an expandable to-do list. groups holds one task per process, used only for its process
 * name, and childs holds that process's tasks at the same index. Each header shows the process
 * name and the task count in parentheses, and each row shows subject, name and creation time.
 * notifyDataSetChanged also expands every group in the bound list view, so callers change the
 * lists they passed in and then call it. The lists have no getters here, so only the caller's own
 * references can change them.
 */
package com.gartezo.easyweb.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gartezo.easyweb.office.bean.Task;
import com.gartezo.easyweb.office.ui.activitiy.R;
import com.gartezo.easyweb.office.util.DateUtil;

import java.util.List;

/**
 * 待办任务列表适配器：按流程分组
 */
public class TaskTodoListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/** 待办任务列表 */
	private ExpandableListView listView;
	/** 流程分组 */
	private List<Task> groups;
	/** 各流程的待办任务 */
	private List<List<Task>> childs;

	public TaskTodoListAdapter(Context context, ExpandableListView listView,
			List<Task> groups, List<List<Task>> childs) {
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.groups = groups;
		this.childs = childs;
	}

	/**
	 * 数据变化后展开所有分组
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// With two groups, expandGroup runs for 0 and 1, so every process stays open after a
		// refresh.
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
		// groups and childs must be the same length; a group with no matching task list throws
		// IndexOutOfBoundsException.
		return childs.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group, so the first task of every group has id 0.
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
		Task group = groups.get(groupPosition);
		// A process with three tasks in childs shows its name followed by (3); the count is the
		// child list's size, not the Task's taskCount field.
		TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
		// 流程名称(待办数)
		groupName.setText(group.getProcessName() + "("
				+ getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.task_todo_item, null);
		}
		Task task = childs.get(groupPosition).get(childPosition);
		TextView taskSubject = (TextView) convertView.findViewById(R.id.taskSubject);
		TextView taskName = (TextView) convertView.findViewById(R.id.taskName);
		TextView taskCreateTime = (TextView) convertView.findViewById(R.id.taskCreateTime);
		taskSubject.setText(task.getSubject());
		taskName.setText(task.getName());
		// Rows are reused, so a null time is blanked instead of left over from the previous task;
		// otherwise it is formatted with DateUtil's DATE_MINUTES_END type.
		if (task.getCreateTime() != null) {
			taskCreateTime.setText(DateUtil.formatDate(task.getCreateTime(),
					DateUtil.TYPE.DATE_MINUTES_END));
		} else {
			taskCreateTime.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
