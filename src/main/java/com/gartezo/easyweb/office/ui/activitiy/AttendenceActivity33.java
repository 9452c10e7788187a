/*
 * Displays the task_attendence33 screen with a navigator bar carrying a fixed title and one back
 * button.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.os.Bundle;

import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

public class AttendenceActivity33 extends Activity {

    private NavigatorBar navigatorBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_attendence33);
        navigatorBar = (NavigatorBar) findViewById(R.id.navigator_attendence);
        navigatorBar.setTitle("附加信息");
        navigatorBar.addButton(getString(R.string.back), "back", -1);
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {



            public void onButtonClick(String buttonKey) {
                // Only the "back" key given to addButton above triggers a reaction: the activity
                // finishes and returns no result data to whatever started it.
                if (buttonKey.equals("back")) {
                    AttendenceActivity33.this.finish();
                }
            }
        });
    }
}
