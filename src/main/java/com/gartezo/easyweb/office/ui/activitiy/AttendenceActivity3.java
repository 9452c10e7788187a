/*
 * Hosts three fragment pages in a ViewPager, with a RadioGroup of tabs above them and an indicator
 * bar one third of the screen wide. Checking a tab moves the pager. Selecting a page slides the
 * indicator by a left margin and checks the matching radio button, so tabs and pages stay in step
 * both ways. The fragments are created once in onCreate and served by index through
 * FragmentsAdapter.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartezo.easyweb.office.ui.fragment.CenterFragment;
import com.gartezo.easyweb.office.ui.fragment.LeftFragment;
import com.gartezo.easyweb.office.ui.fragment.RightFragment;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品发布，三个分页
 */
public class AttendenceActivity3 extends FragmentActivity {
	private NavigatorBar navigatorBar;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private View indicatorView;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * The order added below sets pager positions 0 to 2, matching radio0 to radio2.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_attendence3);
		navigatorBar = (NavigatorBar) findViewById(R.id.navigator_attendence);
		navigatorBar.setTitle("产品发布");
		navigatorBar.addButton(getString(R.string.back), "back", -1);
		navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {
			@Override
			public void onButtonClick(String buttonKey) {
				if (buttonKey.equals("back")) {
					finish();
				}
			}
		});
		
		indicatorView  = findViewById(R.id.view);
		layoutParams = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
		// The indicator is one third of the display width, e.g. 1080 px gives 360 px.
		layoutParams.width = getWindowManager().getDefaultDisplay().getWidth() / 3;
		
		radioGroup = (RadioGroup) findViewById(R.id.radp);
		viewPager = (ViewPager) findViewById(R.id.vpager);
		fragments.add(new LeftFragment());
		fragments.add(new CenterFragment());
		fragments.add(new RightFragment());
		viewPager.setAdapter(new FragmentsAdapter(getSupportFragmentManager()));
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					viewPager.setCurrentItem(0);
					break;
				case R.id.radio1:
					viewPager.setCurrentItem(1);
					break;
				case R.id.radio2:
					viewPager.setCurrentItem(2);
					break;
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The left margin is a third of the width times the page, e.g. page 2 on a 1080 px
				// display gives 720 px; the next line also checks the radio child at that
				// position.
				layoutParams.setMargins(getWindowManager().getDefaultDisplay().getWidth() / 3 * position, 0, 0, 0);
				indicatorView.setLayoutParams(layoutParams);
				((RadioButton)radioGroup.getChildAt(position)).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Serves the fragments prebuilt in onCreate by position, so the page count is the size of that
	 * list.
	 */
	class FragmentsAdapter extends FragmentPagerAdapter {

		public FragmentsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
