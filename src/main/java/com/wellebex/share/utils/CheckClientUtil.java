/*
 * Checks for a client app by asking the PackageManager for the package info of a fixed package
 * name; each public check passes its constant to isInstalled.
 */
package com.wellebex.share.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether a channel's client app is installed.
 */
public class CheckClientUtil {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String DINGTALK_PACKAGE = "com.alibaba.android.rimet";

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    public static boolean isWeiboInstalled(Context context) {
        return isInstalled(context, WEIBO_PACKAGE);
    }

    public static boolean isDingTalkInstalled(Context context) {
        return isInstalled(context, DINGTALK_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        // A null context counts as not installed rather than throwing.
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 asks for no extra info; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
