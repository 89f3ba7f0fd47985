package com.wellebex.sharegmu.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;

/**
 * Stand-in for the QQ SDK's share activity, which can't be had: actionStart hands the share to the
 * widget, which passes it to the QQ client app by an Intent and reports the outcome to the callback.
 */
public class QQShareActivity {

    public static void actionStart(Context context, String title, String url, String content, Bitmap bitmap,
                                   String shareType, IShareCallBack callBack, IShareWidget widget) {
        widget.init(context, title, url, content, bitmap, shareType);
        widget.setCallBack(callBack);
        widget.execute();
    }
}
