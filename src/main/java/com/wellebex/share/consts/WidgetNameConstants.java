/*
 * Fixed integer ids, one per share channel, numbered 0 to 6 with COPY and MORE last.
 */
package com.wellebex.share.consts;

/**
 * Ids of the share widgets.
 */
public class WidgetNameConstants {
    public static final int QQ = 0;
    public static final int WEIXIN = 1;
    public static final int WEIXIN_TIMELINE = 2;
    public static final int WEIBO = 3;
    public static final int DINGTALK = 4;
    public static final int COPY = 5;
    public static final int MORE = 6;
}
