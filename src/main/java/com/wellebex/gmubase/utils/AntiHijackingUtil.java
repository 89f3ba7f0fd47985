package com.wellebex.gmubase.utils;

import android.content.Context;
import android.widget.Toast;

import com.wellebex.quote.R;

/**
 * Anti-hijacking: tells the user that the app went to the background, so that a screen now in
 * front of them is not the app's own.
 */
public class AntiHijackingUtil {

    private static final AntiHijackingUtil INSTANCE = new AntiHijackingUtil();
    private Toast mNotice;

    public static AntiHijackingUtil getInstance() {
        return INSTANCE;
    }

    public void showNotice(Context context) {
        cancleNotice();
        mNotice = Toast.makeText(context.getApplicationContext(),
                context.getString(R.string.anti_hijack_notice, context.getString(R.string.app_name)), Toast.LENGTH_LONG);
        mNotice.show();
    }

    public void cancleNotice() {
        if (mNotice != null) {
            mNotice.cancel();
            mNotice = null;
        }
    }
}
