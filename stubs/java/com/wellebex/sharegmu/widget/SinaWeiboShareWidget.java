package com.wellebex.sharegmu.widget;

import com.wellebex.quote.R;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.widget.BaseShareWidget;

/**
 * Stand-in for the social SDK's Weibo share widget, which can't be had: hands the share
 * to the client app (CheckClientUtil.WEIBO_PACKAGE) by an Intent and reports the outcome to the callback.
 */
public class SinaWeiboShareWidget extends BaseShareWidget {

    public SinaWeiboShareWidget(String name, int id) {
        super(name, R.drawable.share_weibo);
    }

    @Override
    public void execute() {
        send(CheckClientUtil.WEIBO_PACKAGE);
    }
}
