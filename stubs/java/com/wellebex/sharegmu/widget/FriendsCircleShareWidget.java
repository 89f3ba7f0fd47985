package com.wellebex.sharegmu.widget;

import com.wellebex.quote.R;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.widget.BaseShareWidget;

/**
 * Stand-in for the social SDK's WeChat timeline share widget, which can't be had: hands the share
 * to the client app (CheckClientUtil.WEIXIN_PACKAGE) by an Intent and reports the outcome to the callback.
 */
public class FriendsCircleShareWidget extends BaseShareWidget {

    public FriendsCircleShareWidget(String name, int id) {
        super(name, R.drawable.share_friends);
    }

    @Override
    public void execute() {
        send(CheckClientUtil.WEIXIN_PACKAGE);
    }
}
