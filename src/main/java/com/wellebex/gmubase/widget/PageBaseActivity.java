package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wellebex.gmubase.utils.AntiHijackingUtil;

/**
 * Base of every page: records the page-open, switches to the left or right neighbour page on a
 * horizontal fling, and warns when the app leaves the foreground other than by Home or recents.
 * Holds no anonymous or local classes: javac would name them like the PageBaseActivity$N classes.
 */
public class PageBaseActivity extends Activity {

    /** Intent extras naming the class of the page to the left or right of this one. */
    public static final String KEY_LEFT_ACTIVITY = "left_activity";
    public static final String KEY_RIGHT_ACTIVITY = "right_activity";

    /** True while a page of the app is resumed. */
    private static boolean sPageResumed;

    protected String mPageId = getClass().getName();
    boolean mShowAntiHijackNoticeEnable = true;
    private final Handler mPageHandler = new Handler(Looper.getMainLooper());
    private final PageBaseActivity$12 mHomeKeyReceiver = new PageBaseActivity$12(this);
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        mPageHandler.post(new PageBaseActivity$5(this));
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sPageResumed = true;
        mShowAntiHijackNoticeEnable = true;
    }

    @Override
    protected void onPause() {
        sPageResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // No other page of the app came up: the app went to the background.
        if (!sPageResumed && mShowAntiHijackNoticeEnable) {
            AntiHijackingUtil.getInstance().showNotice(this);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mHomeKeyReceiver);
        super.onDestroy();
    }

    protected void registerGestureChangeActivity() {
        mGestureDetector = new GestureDetector(this, new PageBaseActivity$11(this));
    }

    protected void unRegisterGestureChangeActivity() {
        mGestureDetector = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected boolean startLeftActivity() {
        return startNeighbourActivity(KEY_LEFT_ACTIVITY);
    }

    protected boolean startRightActivity() {
        return startNeighbourActivity(KEY_RIGHT_ACTIVITY);
    }

    private boolean startNeighbourActivity(String key) {
        String className = getIntent().getStringExtra(key);
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        startActivity(new Intent().setClassName(this, className));
        return true;
    }
}
