/*
 * Shows three task lists as swipeable pages under a matching row of tab headers, plus a navigator
 * button that opens NewTaskActivity. Header clicks and page swipes both go through tabChanged,
 * which keeps the TabWidget selection, the ViewPager page and the highlighted header text in step.
 * The labels live in the static tabNames array, filled in onCreate, and the header view array and
 * the adapter's fragment array are sized from its length of three.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.fragment.TaskHostFragment;
import com.gartezo.easyweb.office.ui.fragment.TaskNoticeFragment;
import com.gartezo.easyweb.office.ui.fragment.TaskTodoFragment;
import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * 任务列表
 */
public class FragmentTaskActivity extends FragmentActivity{


    /**
     * 导航区
     */
    private NavigatorBar navigatorBar;


    TabWidget tabWidgetTask;
    /**
     * Index of the highlighted header; -1 until the first tabChanged call, meaning there is no
     * previous header to reset.
     */
    private int currentTabPosition = -1;
    /**
     * Static so the static adapter class can read its length and labels; the three entries are
     * filled from string resources in each onCreate.
     */
    private static String[] tabNames = new String[3];
    private View[] tabViews = new View[tabNames.length];


    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tasks);

        // Labels must be set before the header loop and the adapter below read them.
        tabNames[0] = getString(R.string.taskTodo);
        tabNames[1] = getString(R.string.taskHost);
        tabNames[2] = getString(R.string.taskNotice);

        navigatorBar = (NavigatorBar) findViewById(R.id.navigator_tasks);
        navigatorBar.setTitle(getString(R.string.task));
        navigatorBar.addButton(getString(R.string.newTask), "newTask", 1);
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {

            public void onButtonClick(String buttonKey) {
                if (buttonKey.equals("newTask")) {

                    Intent intent = new Intent(FragmentTaskActivity.this, NewTaskActivity.class);
                    startActivity(intent);

                }
            }
        });

        tabWidgetTask = (TabWidget) findViewById(R.id.tabWidgetTask);


        // Each header is inflated without a parent, labelled, added to the widget in order and
        // given the shared click listener, so header i sits at child tab index i.
        for (int i = 0; i < tabNames.length; i++) {
            tabViews[i] = LayoutInflater.from(FragmentTaskActivity.this).inflate(
                    R.layout.main_tasks_tab, null);
            TextView tv = (TextView) tabViews[i].findViewById(R.id.tab);
            tv.setText(tabNames[i]);
            tabWidgetTask.addView(tabViews[i]);
            tabViews[i].setOnClickListener(mOnClickListener);
        }


        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // A swipe to page 2, for example, calls tabChanged(2), which sets the widget to tab 2 and
        // recolours its header; its setCurrentItem call targets the page already shown.
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    public void onPageSelected(int position) {
                        tabChanged(position);
                    }
                });


        // Selects the first tab in the widget only; header colours and currentTabPosition change
        // only through tabChanged.
        tabWidgetTask.setCurrentTab(0);
    }



    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tabViews[0]) {
                tabChanged(0);
            } else if (v == tabViews[1]) {
                tabChanged(1);
            } else if (v == tabViews[2]) {
                tabChanged(2);
            }
        }

    };

    private void tabChanged(int position) {
        // Resets the previously highlighted header to the normal colour list before the new one is
        // highlighted.
        if (currentTabPosition != -1) {
            View tabView = tabViews[currentTabPosition];
            TextView tv = (TextView) tabView.findViewById(R.id.tab);
            tv.setTextColor(getResources().getColorStateList(R.color.themeTabColor));
        }

        tabWidgetTask.setCurrentTab(position);
        mViewPager.setCurrentItem(position);

        // The child at this position is the view stored in tabViews, since the headers were added
        // in order.
        View tabView = tabWidgetTask.getChildTabViewAt(position);
        TextView tv = (TextView) tabView.findViewById(R.id.tab);
        tv.setTextColor(getResources().getColorStateList(R.color.themeTabHover));

        currentTabPosition = position;
    }

    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        Fragment[] fragments;

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new Fragment[tabNames.length];
        }

        @Override
        public Fragment getItem(int i) {
            // Creates each page fragment on first request and keeps it in fragments, so later
            // calls with the same index return that instance: 0 gives TaskTodoFragment, 1
            // TaskHostFragment and 2 TaskNoticeFragment.
            if (fragments[i] == null) {
                switch (i) {
                    case 0:
                        fragments[i] = new TaskTodoFragment();
                        break;
                    case 1:
                        fragments[i] = new TaskHostFragment();
                        break;
                    case 2:
                        fragments[i] = new TaskNoticeFragment();
                        break;
                }
            }

            return fragments[i];
        }

        @Override
        public int getCount() {
            // Page count follows the number of labels, three, matching the cases handled in
            // getItem.
            return tabNames.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }
    }
}
