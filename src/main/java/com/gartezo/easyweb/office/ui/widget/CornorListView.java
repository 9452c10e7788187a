/*
 * A list view whose pressed-row selector follows the row's place, so the highlight fits the
 * rounded corners of a grouped list. The selector is chosen on ACTION_DOWN, before the touch is
 * passed to the normal handling.
 */
package com.gartezo.easyweb.office.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartezo.easyweb.office.ui.activitiy.R;

public class CornorListView extends ListView {

	public CornorListView(Context context) {
		super(context);
	}

	public CornorListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornorListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			// pointToPosition gives INVALID_POSITION when the touch hits no row, and the selector
			// is then left unchanged. With 3 rows, row 0 gets the top shape, row 1 the plain shape
			// and row 2 the bottom shape; a single row gets the fully round shape.
			int itemPosition = pointToPosition(x, y);
			//按所在位置选择圆角样式
			if (itemPosition != AdapterView.INVALID_POSITION) {
				if(itemPosition==0){
					if(itemPosition==getAdapter().getCount()-1){
						setSelector(R.drawable.selector_cornor_item_round);
					}else{
						setSelector(R.drawable.selector_cornor_item_top);
					}
				}else if(itemPosition==getAdapter().getCount()-1){
					setSelector(R.drawable.selector_cornor_item_bottom);
				}else{
					setSelector(R.drawable.selector_cornor_item_shape);
				}
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
