/*
 * Shows a cached panel with one collapsible section and six text entries, each of which opens its
 * own attendance screen. onCreateView inflates the layout only on its first call and keeps it in
 * the view field. Later calls detach that same view from its old parent and return it, so the
 * section's expanded or collapsed state survives between calls. All listeners are set again on
 * every call, replacing the previous ones.
 */
package com.gartezo.easyweb.office.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity31;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity32;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity33;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity34;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity35;
import com.gartezo.easyweb.office.ui.activitiy.AttendenceActivity36;
import com.gartezo.easyweb.office.ui.activitiy.R;

public class CenterFragment extends Fragment {

	/**
	 * Inflated once and reused for the fragment's lifetime; the arrow's click handler searches it
	 * for the collapsible section.
	 */
	private View view;
	private ImageView down1_image;
	
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;
	private TextView tv6;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		//复用已创建的视图，先从原父布局中移除
		if(view==null){
			// With a null root, the XML root's layout params are not applied here; the fragment's
			// container attaches the returned view itself.
			view = inflater.inflate(R.layout.fragment_center, null);
		}else{
			// A view can have only one parent, so adding the reused view to a new container
			// without this removal would throw.
			if(view.getParent()!=null){
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}
		}
		
		
	
		
		down1_image = (ImageView)view.findViewById(R.id.down1_image);
		
	    down1_image.setOnClickListener(
	    		
	    		new View.OnClickListener() 
	    	        {
		    	          public void onClick(View v)
			    	          {
			    	        	  // isShown is true only if LinearLayout1 and every ancestor are
			    	        	  // visible. A shown section is set to GONE with a downward arrow;
			    	        	  // otherwise it is made VISIBLE and the arrow points upward.
			    	        	  if(view.findViewById(R.id.LinearLayout1).isShown()){
			    	        		  view.findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
			    	        		  down1_image.setImageResource(R.drawable.downward);
			    	        	  }else{
			    	        		  view.findViewById(R.id.LinearLayout1).setVisibility(View.VISIBLE);
			    	        		  down1_image.setImageResource(R.drawable.upward);  			    	        	
			    	              }
			    	          }
			    	        } 		
	    ); 
	    
		
		// Each entry maps to exactly one screen: tv1 opens AttendenceActivity31, and so on up to
		// tv6, which opens AttendenceActivity36.
		tv1 = (TextView)view.findViewById(R.id.tv1);
		tv2 = (TextView)view.findViewById(R.id.tv2);
		tv3 = (TextView)view.findViewById(R.id.tv3);
		tv4 = (TextView)view.findViewById(R.id.tv4);
		tv5 = (TextView)view.findViewById(R.id.tv5);
		tv6 = (TextView)view.findViewById(R.id.tv6);
		
		tv1.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						// The target class alone picks the screen, so no extras are passed;
						// getActivity supplies the launching context.
						startActivity(new Intent(getActivity(),
								AttendenceActivity31.class));
					}
				}	
		);
		
		tv2.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						startActivity(new Intent(getActivity(),
								AttendenceActivity32.class));
					}
				}	
		);
		
		tv3.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						startActivity(new Intent(getActivity(),
								AttendenceActivity33.class));
					}
				}	
		);
		
		tv4.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						startActivity(new Intent(getActivity(),
								AttendenceActivity34.class));
					}
				}	
		);
		
		tv5.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						startActivity(new Intent(getActivity(),
								AttendenceActivity35.class));
					}
				}	
		);
		
		tv6.setOnClickListener(
				new View.OnClickListener(){
					public void onClick(View view){
						startActivity(new Intent(getActivity(),
								AttendenceActivity36.class));
					}
				}	
		);
		
		// Returns the cached instance, whether it was just inflated or detached above.
		return view;
	}

}
