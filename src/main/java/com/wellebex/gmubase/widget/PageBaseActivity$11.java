package com.wellebex.gmubase.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * 左滑、右滑监听
 */
class PageBaseActivity$11 extends GestureDetector.SimpleOnGestureListener {
    final /* synthetic */ PageBaseActivity this$0;

    PageBaseActivity$11(final PageBaseActivity this$0) {
        this.this$0 = this$0;
    }

    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        LogUtils.d(this.getClass().getName(), "GestureDetector.OnGestureListener, MotionEvent is : " + downEvent.getAction());
        // Only mostly horizontal flings faster than 1000 px/s count. Positive X velocity
        // (rightward) opens the left activity and negative opens the right one. Anything else is
        // left unconsumed.
        return Math.abs(velocityX) < Math.abs(velocityY) ? false : (velocityX > 1000.0F ? this.this$0.startLeftActivity() : (velocityX < -1000.0F ? this.this$0.startRightActivity() : false));
    }

    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        return false;
    }
}
