package com.wellebex.business.base;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmubase.widget.PageBaseActivity;

/**
 * The page frame: a vertical main layout that the subclass fills, a title on top, then the
 * page's own setup. Horizontal page switching is on while the page is in front.
 */
public abstract class AbstractBaseActivity extends PageBaseActivity {

    /** Set while a child view handles the gesture itself, so the page does not act on it. */
    protected boolean isInterceptTouch;
    private LinearLayout mMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainLayout = new LinearLayout(this);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(mMainLayout);
        onSetContentView(this, mMainLayout);
        createTitleView();
        onWellebexInitPage();
    }

    protected ViewGroup getMainLayout() {
        return mMainLayout;
    }

    protected void onSetContentView(Context context, ViewGroup mainLayout) {
    }

    protected void createTitleView() {
    }

    protected void onWellebexInitPage() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerGestureChangeActivity();
    }

    @Override
    protected void onPause() {
        unRegisterGestureChangeActivity();
        super.onPause();
    }
}
