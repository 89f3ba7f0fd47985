package com.wellebex.sharegmu.widget;

import com.wellebex.quote.R;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.widget.BaseShareWidget;

/**
 * Stand-in for the social SDK's DingTalk share widget, which can't be had: hands the share
 * to the client app (CheckClientUtil.DINGTALK_PACKAGE) by an Intent and reports the outcome to the callback.
 */
public class DingDingShareWidget extends BaseShareWidget {

    public DingDingShareWidget(String name, int id) {
        super(name, R.drawable.share_dingtalk);
    }

    @Override
    public void execute() {
        send(CheckClientUtil.DINGTALK_PACKAGE);
    }
}
