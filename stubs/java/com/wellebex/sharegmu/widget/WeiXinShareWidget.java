package com.wellebex.sharegmu.widget;

import com.wellebex.quote.R;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.widget.BaseShareWidget;

/**
 * Stand-in for the social SDK's WeChat session share widget, which can't be had: hands the share
 * to the client app (CheckClientUtil.WEIXIN_PACKAGE) by an Intent and reports the outcome to the callback.
 */
public class WeiXinShareWidget extends BaseShareWidget {

    public WeiXinShareWidget(String name, int id) {
        super(name, R.drawable.share_weixin);
    }

    @Override
    public void execute() {
        send(CheckClientUtil.WEIXIN_PACKAGE);
    }
}
