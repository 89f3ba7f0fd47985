package com.wellebex.business.utils;

import android.content.Context;

import com.wellebex.gmubase.utils.LogUtils;

/** Usage events; the analytics service is not part of this build, so they go to the log. */
public class MobclickAgentUtils {

    public static void onEvent(Context context, String eventId) {
        LogUtils.i("MobclickAgent", eventId);
    }
}
