/*
 * Keeps one process-wide reference to the activity last passed to setCurrentActivity. It is null
 * until the first call, and nothing here clears it.
 */
package com.wellebex.common.manager;

import android.app.Activity;

/** Knows the activity in front. */
public class HsActivityManager {

    private static final HsActivityManager INSTANCE = new HsActivityManager();
    private Activity current;

    public static HsActivityManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        current = activity;
    }

    /** The activity in front. */
    public Activity getCurrentActivity() {
        return current;
    }
}
