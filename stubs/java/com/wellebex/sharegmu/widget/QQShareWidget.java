package com.wellebex.sharegmu.widget;

import com.wellebex.quote.R;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.widget.BaseShareWidget;

/**
 * Stand-in for the social SDK's QQ share widget, which can't be had: hands the share
 * to the client app (CheckClientUtil.QQ_PACKAGE) by an Intent and reports the outcome to the callback.
 */
public class QQShareWidget extends BaseShareWidget {

    public QQShareWidget(String name, int id) {
        super(name, R.drawable.share_qq);
    }

    @Override
    public void execute() {
        send(CheckClientUtil.QQ_PACKAGE);
    }
}
