package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * One share channel.
 */
public interface IShareWidget {

    String getName();

    /**
     * @return the drawable id of the channel's icon
     */
    int getIcon();

    void init(Context context, JSONObject config);

    void init(Context context, String title, String url, String content, Bitmap bitmap, String shareType);

    void setCallBack(IShareCallBack callBack);

    void execute();
}
