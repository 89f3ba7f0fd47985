package com.wellebex.trade.base;

import android.graphics.Color;
import android.view.View;

import com.wellebex.business.base.AbstractBaseActivity;
import com.wellebex.business.hswidget.header.HeaderView;
import com.wellebex.common.manager.HsActivityManager;
import com.wellebex.permission.PermissionUtils;

/** The trade page frame: a title bar with the page's title over the page's content. */
public abstract class TradeAbstractActivity extends AbstractBaseActivity {

    /** The title bar; pages add their buttons to it. */
    protected HeaderView mHeaderView;

    /** The page's title. */
    public CharSequence getCustomeTitle() {
        return getTitle();
    }

    /** Lets the page draw under the status bar before the title is built. */
    public void preCreateTitleView() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void createTitleView() {
        preCreateTitleView();
        mHeaderView = new HeaderView(this, getCustomeTitle(), button -> onHeaderClick((String) button.getTag()));
        getMainLayout().addView(mHeaderView, 0);
        setImmersive(mHeaderView);
    }

    /** A header button was clicked; back closes the page. */
    public void onHeaderClick(String tag) {
        if ("head_btn_back".equals(tag)) {
            finish();
        }
    }

    /** Moves the title bar's content below the status bar. */
    public void setImmersive(View titleView) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop() + statusBarHeight,
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }

    @Override
    protected void onResume() {
        super.onResume();
        HsActivityManager.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
