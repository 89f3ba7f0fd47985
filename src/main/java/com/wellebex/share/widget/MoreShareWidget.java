/*
 * Hands the share to the system chooser by calling send with a null package, so the user picks the
 * app.
 */
package com.wellebex.share.widget;

import com.wellebex.quote.R;

/**
 * "更多": the system share chooser.
 */
public class MoreShareWidget extends BaseShareWidget {

    public MoreShareWidget(String name, int id) {
        super(name, R.drawable.share_more);
    }

    @Override
    public void execute() {
        send(null);
    }
}
