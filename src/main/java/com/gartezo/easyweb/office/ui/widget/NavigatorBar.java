/*
 * A title bar built in code: a RelativeLayout with the navigator background, a centered white
 * title, and white TextView buttons added at runtime. Buttons come in two kinds: those given their
 * own click listener, and keyed buttons whose clicks are reported through NavigatorBarListener as
 * their key. Keyed buttons and the title are looked up by view tag, so setting them again replaces
 * the earlier view instead of adding a second one.
 */
package com.gartezo.easyweb.office.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.R;

public class NavigatorBar extends RelativeLayout implements
        View.OnClickListener {
    /**
     * Kept from the constructor through init and used to create every child TextView.
     */
    private Context context;
    private NavigatorBarListener listener;

    public NavigatorBar(Context context) {
        super(context);
        init(context);
    }

    public NavigatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigatorBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setNavigatorListener(NavigatorBarListener listener) {
        this.listener = listener;
    }

    /**
     * Always placed at the right edge and never tagged, so each call adds a further view and
     * nothing is replaced; clicks go straight to clickListener, not to NavigatorBarListener.
     */
    public void addButton(String name, View.OnClickListener clickListener) {
        TextView btn = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn.setLayoutParams(lp);
        // Labels longer than two characters get 18 px of horizontal padding, shorter ones 28 px,
        // so a two-character label such as "OK" still gets a wide touch area.
        if (name.length() > 2) {
            btn.setPadding(18, 18, 18, 18);
        } else {
            btn.setPadding(28, 18, 28, 18);
        }

        btn.setGravity(Gravity.CENTER);
        btn.setText(name);
        btn.setTextSize(14.0F);
        btn.setTextColor(Color.WHITE);
        btn.setOnClickListener(clickListener);
        btn.setBackgroundResource(R.drawable.selector_nav_button);
        this.addView(btn);
    }

    /**
     * buttonKey becomes the view tag, and any existing view with that tag is removed first, so
     * each key maps to one button. A negative direction aligns it left, a positive one right and
     * zero centers it. Clicks go to onClick, which passes the key on to the listener.
     */
    public void addButton(String buttonText, String buttonKey, int direction) {
        TextView btn = (TextView) findViewWithTag(buttonKey);
        if (btn != null)
            this.removeView(btn);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        if (direction < 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (direction > 0) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        btn = new TextView(context);
        btn.setLayoutParams(lp);
        if (buttonText.length() > 2) {
            btn.setPadding(18, 18, 18, 18);
        } else {
            btn.setPadding(28, 18, 28, 18);
        }

        btn.setGravity(Gravity.CENTER);
        btn.setText(buttonText);
        btn.setTextSize(14.0F);
        btn.setTextColor(Color.WHITE);
        btn.setTag(buttonKey);
        btn.setOnClickListener(this);
        btn.setBackgroundResource(R.drawable.selector_nav_button);
        this.addView(btn);
    }

    public void setTitle(String title) {
        // A null or blank title leaves the current title in place.
        if (title == null || title.trim().length() == 0)
            return;
        // The title is found by its "title_bar" tag, so the old title view is removed before the
        // new one is added.
        TextView titleView = (TextView) findViewWithTag("title_bar");
        if (titleView != null)
            this.removeView(titleView);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.WHITE);
        titleView.setTag("title_bar");
        titleView.setLayoutParams(lp);
        titleView.setPadding(20, 5, 20, 5);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(titleView);
    }

    @Override
    public void onClick(View view) {
        // Only keyed buttons register this class as their listener, and their tag is the key; with
        // no NavigatorBarListener set, the click is dropped.
        String buttonKey = view.getTag().toString();
        if (listener != null) {
            listener.onButtonClick(buttonKey);
        }
    }

    /**
     * Sets full width and content height for the bar itself, plus its background; the constructors
     * all share it.
     */
    private void init(Context context) {
        this.context = context;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        this.setBackgroundResource(R.drawable.selector_nav);
    }

    public interface NavigatorBarListener {

        public void onButtonClick(String buttonKey);

    }
}
