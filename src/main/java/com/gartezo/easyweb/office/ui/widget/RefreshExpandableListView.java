/*
 * An expandable list with a pull-to-refresh header. The header is inflated, added as the list's
 * first row and hidden by a negative top padding equal to its measured height. Touch moves drive a
 * four-state machine that lowers the header by a third of the drag, flips the arrow and, on
 * release far enough down, calls OnRefreshListener.refreshing(). The caller reports the end
 * through refreshComplete(). That report, and any give-up, reach the view through an internal
 * Handler that updates the header text and hides it again.
 */
package com.gartezo.easyweb.office.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartezo.easyweb.office.ui.activitiy.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshExpandableListView extends ExpandableListView {

    /**
     * 0 idle with the header hidden; 1 pulling but not yet far enough; 2 pulled far enough that
     * lifting the finger starts a refresh; 3 refresh running.
     */
    private static final int STATE_WAIT_PULL = 0;
    private static final int STATE_ON_PULL = 1;
    private static final int STATE_WAIT_RELEASE = 2;
    private static final int STATE_LOADING = 3;

    private int stateRefresh = STATE_WAIT_PULL;

    private LinearLayout headerLayout = null;
    private TextView textTip = null;
    private TextView textLastUpdateTime = null;
    private ImageView imgArrow = null;
    private ProgressBar progressBar = null;
    private OnRefreshListener listener = null;

    //header的高度
    private int headerHeight;
    //旋转动画
    private RotateAnimation animationRotate01;
    private RotateAnimation animationRotate02;
    //显示与隐藏动画
    private TranslateAnimation animationShow;
    private TranslateAnimation animationHide;
    //日期格式化
    private SimpleDateFormat dateFormat;

    /**
     * mDownY is set once on ACTION_DOWN, and every move's distance is measured from it, not from
     * the previous move.
     */
    private float mDownY;
    private float mMoveY;

    public RefreshExpandableListView(Context context){
        this(context,null);
    }

    public RefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.listener = refreshListener;
    }

    private void init() {
        //设置旋转的动画
        animationRotate01 = new RotateAnimation(0.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationRotate01.setInterpolator(new LinearInterpolator());
        animationRotate01.setDuration(250L);
        animationRotate01.setFillAfter(true);
        //反向旋转
        animationRotate02 = new RotateAnimation(180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animationRotate02.setInterpolator(new LinearInterpolator());
        animationRotate02.setDuration(250L);
        animationRotate02.setFillAfter(true);
        //显示动画：从自身高度的-1倍位置滑动到0的位置
        animationShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0F);
        animationShow.setDuration(500L);
        //表示从0,0 --> 0,-1 的位置。即从按照自身区域的位置滑动至自身高度的-1倍处
        animationHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1f);
        animationHide.setDuration(500L);

        // The header is measured right away because it has no laid-out height yet; its measured
        // height sets the hidden padding and the pull thresholds.
        headerLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, null);
        addHeaderView(headerLayout);
        measureView(headerLayout);
        headerHeight = headerLayout.getMeasuredHeight();

        //隐藏headerView
        hideHeaderView();
        //组指示器
        setGroupIndicator(null);
        // These ids belong to views inside the header added above.
        textTip = (TextView) findViewById(R.id.textTipRefresh);
        textLastUpdateTime = (TextView) findViewById(R.id.textLastUpdateTime);
        imgArrow = (ImageView) findViewById(R.id.imgArrow);
        progressBar = (ProgressBar) findViewById(R.id.processBarRefresh);
        //日期格式化（年-月-日 小时：分）
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Until the first completed refresh, the shown update time is the time the view was built.
        textLastUpdateTime.setText(getContext().getString(R.string.tip_last_update_time, dateFormat.format(new Date())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获取按下的坐标
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //获取移动的坐标
                mMoveY = ev.getY();
                //对移动的坐标做差
                float fY = mMoveY - mDownY;
                if (stateRefresh == STATE_WAIT_PULL) {
                    //按下至滑动的间距>10，且列表已在顶部（隐藏的header高度为0，第一组在最上方）
                    if (fY > 10 && getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= 0) {
                        setStateToOnPull().showArrow().arrowToDown();
                        pullDownHeaderView(fY);
                    }
                } else if (stateRefresh == STATE_ON_PULL) {
                    // Padding rises from -headerHeight as the finger moves. With headerHeight 120,
                    // a 366 px drag gives -120 + 122 = 2 (still pulling), while 369 px gives 3,
                    // which switches to the release state.
                    if (headerLayout.getPaddingTop() > 2) {
                        setStateToRelease().arrowToUp();
                    }
                    pullDownHeaderView(fY);
                } else if (stateRefresh == STATE_WAIT_RELEASE) {
                    // Dragging back up until the padding is 2 or less returns to the pulling
                    // state.
                    if (headerLayout.getPaddingTop() <= 2) {
                        setStateToOnPull().arrowToDown();
                    }
                    pullDownHeaderView(fY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting in the release state starts loading, lifting while still pulling hides
                // the header again, and lifting during loading changes nothing.
                if (stateRefresh == STATE_WAIT_RELEASE) {
                    //开始刷新
                    setStateToLoading().hideArrow();
                    doRefresh(handler);
                } else if (stateRefresh == STATE_LOADING) {
                    //正在加载，不做处理
                } else if (stateRefresh == STATE_ON_PULL) {
                    setStateToWait().arrowToDown();
                }
                break;
        }
        // The event is always passed on, so normal list scrolling keeps working alongside the
        // pull.
        return super.onTouchEvent(ev);
    }

    //绑定适配器
    public void setAdapter(ListAdapter adapter){
        super.setAdapter(adapter);
        //显示指定的listView的选项，
        setSelection(1);
    }

    //计算View的尺寸
    private void measureView(View child) {

        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * With no listener, or when refreshing() throws, REFRESH_GIVEUP is posted so the header resets
     * instead of staying in loading. A normal return leaves loading until refreshComplete() is
     * called.
     */
    private void doRefresh(Handler handler) {
        if (listener == null) {
            Message msg = handler.obtainMessage();
            msg.what = OnRefreshListener.REFRESH_GIVEUP;
            handler.sendMessage(msg);
        } else {
            try {
                listener.refreshing();
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = OnRefreshListener.REFRESH_GIVEUP;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Handles messages on the looper of the thread that built the view. REFRESH_GIVEUP (0) resets
     * to idle and hides the header, while REFRESH_COMPLETE (1) shows the success text. Any other
     * code, REFRESH_FAILED included, is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OnRefreshListener.REFRESH_GIVEUP:
                    setStateToWait().hideArrow();
                    break;
                case OnRefreshListener.REFRESH_COMPLETE:
                    setStateToComplete();
                    break;
                default:
                    break;
            }
        }
    };

    public interface OnRefreshListener {
        final static int REFRESH_COMPLETE = 1;
        final static int REFRESH_GIVEUP = 0;
        final static int REFRESH_FAILED = -1;

        void refreshing();
    }

    /**
     * Only sends a message, so the header update itself runs on the handler's thread whatever
     * thread calls this.
     */
    public void refreshComplete() {
        Message msg = handler.obtainMessage();
        msg.what = OnRefreshListener.REFRESH_COMPLETE;
        handler.sendMessage(msg);
    }

    //隐藏headerView
    private RefreshExpandableListView hideHeaderView() {
        // A top padding of minus the full height moves the header's content out of view while it
        // stays a list row.
        headerLayout.setPadding(headerLayout.getPaddingLeft(), headerHeight * -1, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
        return this;
    }

    //根据滑动距离下拉headerView
    private void pullDownHeaderView(float moveY) {
        int top;
        if (headerLayout.getPaddingTop() <= 0) {
            top = headerHeight * -1 + (int) (moveY / 3);
        } else {
            top = (int) (moveY / 3) - headerHeight;
        }
        headerLayout.setPadding(headerLayout.getPaddingLeft(), top, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
    }

    private RefreshExpandableListView arrowToDown() {
        imgArrow.clearAnimation();
        imgArrow.startAnimation(animationRotate02);
        return this;
    }

    private RefreshExpandableListView arrowToUp() {
        imgArrow.clearAnimation();
        imgArrow.startAnimation(animationRotate01);
        return this;
    }

    private RefreshExpandableListView hideArrow() {
        // Only acts while the arrow is visible, so repeated calls do not replay the hide
        // animation.
        if (imgArrow.getVisibility() == View.VISIBLE) {
            imgArrow.setVisibility(View.INVISIBLE);
            imgArrow.setAnimation(animationHide);
        }
        return this;
    }

    private RefreshExpandableListView showArrow() {
        imgArrow.setAnimation(animationShow);
        imgArrow.setVisibility(View.VISIBLE);
        return this;
    }

    private RefreshExpandableListView setStateToWait() {
        hideHeaderView();
        stateRefresh = STATE_WAIT_PULL;
        textTip.setText(getContext().getString(R.string.tip_pull_to_refresh));
        textLastUpdateTime.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        return this;
    }

    private RefreshExpandableListView setStateToOnPull() {
        stateRefresh = STATE_ON_PULL;
        textTip.setText(getContext().getString(R.string.tip_pull_to_refresh));
        return this;
    }

    private RefreshExpandableListView setStateToRelease() {
        stateRefresh = STATE_WAIT_RELEASE;
        textTip.setText(getContext().getString(R.string.tip_release_to_refresh));
        return this;
    }

    private RefreshExpandableListView setStateToLoading() {
        stateRefresh = STATE_LOADING;
        textTip.setText(getContext().getString(R.string.tip_loading));
        progressBar.setVisibility(View.VISIBLE);
        // Padding 0 holds the header fully open during loading, whatever the drag was.
        headerLayout.setPadding(headerLayout.getPaddingLeft(), 0, headerLayout.getPaddingRight(), headerLayout.getPaddingBottom());
        return this;
    }

    private RefreshExpandableListView setStateToComplete() {
        textTip.setText(getContext().getString(R.string.tip_refresh_success));
        textLastUpdateTime.setText(getContext().getString(R.string.tip_last_update_time, dateFormat.format(new Date())));
        progressBar.setVisibility(View.GONE);
        hideArrow();
        // The state stays LOADING for this second, so new pulls are ignored while the success text
        // shows. The message then resets to idle and hides the header.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                }
                Message msg = handler.obtainMessage();
                // 0 is REFRESH_GIVEUP, which runs setStateToWait.
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }.start();
        return this;
    }

}
