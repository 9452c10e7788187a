/*
 * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
 * them, so a list inside a scrolling parent shows every row.
 */
package com.gartezo.easyweb.office.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 界面工具
 */
public class Utility {
	/**
	 * 按列表项的高度设置ListView的高度（嵌套在ScrollView中时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter, the height is left unchanged.
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. For
			// example, three 40 px rows with a 1 px divider give 40*3 + 1*2 = 122.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		// The list must already have layout params, for example from its layout file, or params is
		// null here.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Math.max keeps the divider count at zero for an empty adapter, which gives a height of
		// 0.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
