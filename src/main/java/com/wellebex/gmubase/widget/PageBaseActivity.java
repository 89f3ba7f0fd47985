/*
 * Gives the app's pages, which subclass it, their shared behaviour. onCreate registers a receiver
 * for system-dialog closes and posts a page-open record to InformationCollection unless the page
 * hosts a fragment. Every page shares the static sPageResumed flag, which onResume sets and
 * onPause clears, so onStop can tell whether another page took over. The per-page
 * mShowAntiHijackNoticeEnable flag, which the receiver clears on Home or recents, suppresses the
 * notice. Subclasses call registerGestureChangeActivity so that touches pass through a fling
 * detector that opens the page class named in the intent extras.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.utils.AntiHijackingUtil;
import com.wellebex.gmubase.utils.LogUtils;

/**
 * Base of every page: records the page-open, switches to the left or right neighbour page on a
 * horizontal fling, and warns when the app leaves the foreground other than by Home or recents.
 */
public class PageBaseActivity extends Activity {

    /** Intent extras naming the class of the page to the left or right of this one. */
    public static final String KEY_LEFT_ACTIVITY = "left_activity";
    public static final String KEY_RIGHT_ACTIVITY = "right_activity";

    /** True while a page of the app is resumed. */
    private static boolean sPageResumed;

    /**
     * Defaults to the runtime class name, so each subclass reports its own name unless its
     * onCreate assigns another id before the posted record runs.
     */
    protected String mPageId = getClass().getName();
    /**
     * The receiver clears it and every onResume sets it back to true, so a Home or recents exit
     * only suppresses the notice until the page returns.
     */
    boolean mShowAntiHijackNoticeEnable = true;
    private final Handler mPageHandler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // The "reason" extra tells a Home press or the recents key apart from other dialog
                // closes; only these two cancel and suppress the notice.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    // 短按Home键，或者长按Home键
                    mShowAntiHijackNoticeEnable = false;
                    AntiHijackingUtil.getInstance().cancleNotice();
                }
            }
        }
    };
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy, so the receiver lives exactly as long as the page.
        registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Posting defers the record until the current main-thread message ends, after the
        // subclass's onCreate has run and possibly set mPageId.
        mPageHandler.post(new Runnable() {
            public void run() {
                try {
                    // Fragment hosts are skipped because their fragment records its own page-open;
                    // exceptions are only printed, so tracking cannot break page creation.
                    if (!(getActivity() instanceof FragmentWrapperActivity)
                            && !(getActivity() instanceof FullScreenFragmentWrapperActivity) && InformationCollection.getInstance() != null) {
                        InformationCollection.getInstance().openPage(mPageId, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When page A opens page B, A's onPause runs before B's onResume, and both run before A's
        // onStop, so A's onStop sees true and shows no notice; on a real backgrounding no onResume
        // follows and the flag stays false.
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
        // 左滑、右滑监听
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
                LogUtils.d(this.getClass().getName(), "GestureDetector.OnGestureListener, MotionEvent is : " + downEvent.getAction());
                // Flings that are more vertical than horizontal are ignored. Otherwise velocityX
                // above 1000 px/s opens the left neighbour and below -1000 the right one:
                // velocityX 1500 with velocityY 400 starts the left page, and velocityX 800
                // returns false.
                return Math.abs(velocityX) < Math.abs(velocityY) ? false : (velocityX > 1000.0F ? startLeftActivity() : (velocityX < -1000.0F ? startRightActivity() : false));
            }

            public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
                return false;
            }
        });
    }

    protected void unRegisterGestureChangeActivity() {
        mGestureDetector = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Null until registerGestureChangeActivity runs and after unRegisterGestureChangeActivity;
        // the detector only observes, and every event still goes to super.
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
        // A missing or empty extra returns false, so the fling reports itself as not handled and
        // nothing starts.
        String className = getIntent().getStringExtra(key);
        if (TextUtils.isEmpty(className)) {
            return false;
        }
        startActivity(new Intent().setClassName(this, className));
        return true;
    }
}
