/*
 * Builds a cached panel with three collapsible sections and five toggle switches. The inflated
 * layout is kept in the view field and returned again on later onCreateView calls after being
 * detached from its old parent. Each of the three arrow images expands or collapses its own
 * LinearLayout and flips its icon between downward and upward. Of the switches, only btn1 gets a
 * change listener, which shows the new state in a toast and logs the button's own state.
 */
package com.gartezo.easyweb.office.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zcw.togglebutton.ToggleButton;
import com.gartezo.easyweb.office.ui.activitiy.R;

public class LeftFragment extends Fragment {
	

	 /**
	  * The five switches come from the togglebutton library and are looked up again on each
	  * onCreateView call.
	  */
	 private ToggleButton btn1;
	 private ToggleButton btn2;
	 private ToggleButton btn3;
	 private ToggleButton btn4;
	 private ToggleButton btn5;
	   	
	/**
	 * Holds the single inflated layout, so section visibility persists when the fragment's view is
	 * requested again.
	 */
	private View view;
	private ImageView down1_image;
    private ImageView down2_image;
	private ImageView down3_image;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		//复用已创建的视图，先从原父布局中移除
		if(view==null){
			// With a null root, the XML root's layout params are not applied; the fragment's
			// container attaches the returned view.
			view = inflater.inflate(R.layout.fragment_left, null);
		}else{
			// Detaching first is required, because adding a view that still has a parent throws.
			if(view.getParent()!=null){
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}
		}
		
		
	
		
		// Image n controls LinearLayout n; the three handlers below differ only in those ids.
		down1_image = (ImageView)view.findViewById(R.id.down1_image);
		down2_image = (ImageView)view.findViewById(R.id.down2_image);
		down3_image = (ImageView)view.findViewById(R.id.down3_image);
	    
		down1_image.setOnClickListener(
	    		
				new View.OnClickListener() 
		    	        {
			    	          public void onClick(View v)
				    	          {
				    	        	  // isShown requires the section and all its ancestors to be
				    	        	  // visible. If it is shown, the section collapses to GONE and
				    	        	  // shows the downward arrow; otherwise it expands and shows
				    	        	  // the upward arrow.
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
		
		down2_image.setOnClickListener(
	    		
				new View.OnClickListener() 
		    	        {
			    	          public void onClick(View v)
				    	          {
				    	        	  // Same rule for section 2: collapse it if it is currently
				    	        	  // shown, otherwise expand it, and keep the arrow in step.
				    	        	  if(view.findViewById(R.id.LinearLayout2).isShown()){
				    	        		  view.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
				    	        		  down2_image.setImageResource(R.drawable.downward);
				    	        	  }else{
				    	        		  view.findViewById(R.id.LinearLayout2).setVisibility(View.VISIBLE);
				    	        		  down2_image.setImageResource(R.drawable.upward);  			    	        	
				    	              }
				    	          }
				    	        } 		
		    ); 
		
		down3_image.setOnClickListener(
	    		
				new View.OnClickListener() 
		    	        {
			    	          public void onClick(View v)
				    	          {
				    	        	  // Same rule for section 3.
				    	        	  if(view.findViewById(R.id.LinearLayout3).isShown()){
				    	        		  view.findViewById(R.id.LinearLayout3).setVisibility(View.GONE);
				    	        		  down3_image.setImageResource(R.drawable.downward);
				    	        	  }else{
				    	        		  view.findViewById(R.id.LinearLayout3).setVisibility(View.VISIBLE);
				    	        		  down3_image.setImageResource(R.drawable.upward);  			    	        	
				    	              }
				    	          }
				    	        } 		
		    ); 
	   
		btn1 = (ToggleButton) view.findViewById(R.id.btn1);
		btn2 = (ToggleButton) view.findViewById(R.id.btn2);
		btn3 = (ToggleButton) view.findViewById(R.id.btn3);
		btn4 = (ToggleButton) view.findViewById(R.id.btn4);
		btn5 = (ToggleButton) view.findViewById(R.id.btn5);
		
		

		// on is the state after the change. The toast shows it as "true" or "false" for the long
		// duration, and the log reads the button's state directly.
		btn1.setOnToggleChanged(new ToggleButton.OnToggleChanged() 
		{
		 @Override
		 public void onToggle(boolean on) {
		 
			 Toast.makeText(getActivity(), on+"", Toast.LENGTH_LONG).show();
			 Log.e("==", btn1.isToggleOn()+"");
		 
			 }
		});
		
	    // Returns the cached instance, whether it was just inflated or detached above.
	    return view;
	}
	
	
	
	
	
	
	
	
	
	
	
	
}
