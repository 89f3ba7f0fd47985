package com.wellebex.gmubase.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.AntiHijackingUtil;

class PageBaseActivity$12 extends BroadcastReceiver {
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_RECENT_APPS = "recentapps";

    final /* synthetic */ PageBaseActivity this$0;

    PageBaseActivity$12(final PageBaseActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            // Only the Home key and recent-apps reasons count. Leaving this way clears the flag
            // and cancels the pending anti-hijack notice; other dialog closes change nothing.
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY) || TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                // 短按Home键，或者长按Home键
                this.this$0.mShowAntiHijackNoticeEnable = false;
                AntiHijackingUtil.getInstance().cancleNotice();
            }
        }
    }
}
