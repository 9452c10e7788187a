/*
 * Returns one fragment_right view per fragment instance: it inflates the view on the first call
 * and reuses it on every later call.
 */
package com.gartezo.easyweb.office.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartezo.easyweb.office.ui.activitiy.R;

public class RightFragment extends Fragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		//复用已创建的视图，先从原父布局中移除
		if(view==null){
			view = inflater.inflate(R.layout.fragment_right, null);
		}else{
			// A view can have only one parent, so a reused view is first detached from the
			// container it was last added to. Without this, the framework's re-adding would throw
			// IllegalStateException.
			if(view.getParent()!=null){
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}
		}

		return view;
	}

}
