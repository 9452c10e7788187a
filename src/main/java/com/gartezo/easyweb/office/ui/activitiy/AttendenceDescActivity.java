/*
 * Lets the user edit a description text and hands it back to the caller. The starting intent's
 * "desc" extra pre-fills the text field. The navigator back button, the OK button and the hardware
 * back key all run back(), which stores the current text under "desc" in the result and finishes,
 * so every exit returns the edited text.
 */
package com.gartezo.easyweb.office.ui.activitiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.widget.NavigatorBar;

/**
 * 备注编辑
 */
public class AttendenceDescActivity extends Activity {

    private NavigatorBar navigatorBar;
    private TextView textDesc;
    private Button btnOk;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_attendence_desc);
        navigatorBar = (NavigatorBar) findViewById(R.id.navigator_attendence_desc);
        navigatorBar.setTitle(getString(R.string.description));
        navigatorBar.addButton(getString(R.string.back), "back", -1);
        navigatorBar.setNavigatorListener(new NavigatorBar.NavigatorBarListener() {


            public void onButtonClick(String buttonKey) {
                if (buttonKey.equals("back")) {
                    AttendenceDescActivity.this.back();
                }
            }
        });


        String desc = getIntent().getStringExtra("desc");

        textDesc = (TextView) findViewById(R.id.attendenceDesc);
        textDesc.requestFocus();
        // A missing or empty extra leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(desc))
            textDesc.setText(desc);
        btnOk = (Button) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AttendenceDescActivity.this.back();
            }
        });
    }

    private void back() {
        // Reuses the starting intent as the result data, so its other extras go back to the caller
        // alongside the new "desc".
        Intent data = getIntent();

        Bundle bundle = new Bundle();
        bundle.putString("desc", textDesc.getText().toString());
        data.putExtras(bundle);
        setResult(1, data);
        finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Returning true consumes the back key, so only back() finishes the activity, with the
        // result already set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
}
