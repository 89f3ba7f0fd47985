/*
 * Base for share channels: it stores the context and share data given to either init and exposes
 * name and icon. In send it builds an ACTION_SEND intent from shareType, starts it in a given app
 * or through the chooser, and reports success or failure to the callback.
 */
package com.wellebex.share.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

/**
 * Keeps what a share widget is given and hands the share to other apps by Intent.ACTION_SEND.
 */
public abstract class BaseShareWidget implements IShareWidget {

    private final String name;
    private final int icon;
    protected Context context;
    protected JSONObject config;
    protected String title;
    protected String url;
    protected String content;
    protected Bitmap bitmap;
    protected String shareType;
    protected IShareCallBack callBack;

    protected BaseShareWidget(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public void init(Context context, JSONObject config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public void init(Context context, String title, String url, String content, Bitmap bitmap, String shareType) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.content = content;
        this.bitmap = bitmap;
        this.shareType = shareType;
    }

    @Override
    public void setCallBack(IShareCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Without a callback the outcome is dropped.
     */
    protected void report(boolean success) {
        if (callBack != null) {
            if (success) {
                callBack.shareSuccess();
            } else {
                callBack.shareFailed();
            }
        }
    }

    /**
     * Sends the share to the app of packageName, or through the system chooser when it is null,
     * and reports the outcome.
     */
    protected void send(String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Image and file shares send a stream. A file uses url as the URI string; an image is
        // written to the media store and the returned URI is used. A null bitmap or a failed
        // insert leaves the type unset.
        if ("image".equals(shareType) || "file".equals(shareType)) {
            String stream = "file".equals(shareType) ? url
                    : bitmap == null ? null : MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, content);
            if (!TextUtils.isEmpty(stream)) {
                intent.setType("file".equals(shareType) ? "*/*" : "image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(stream))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            // Text shares join the non-empty parts of title, content and url with newlines; for
            // example, title "A", an empty content and url "u" give "A\nu".
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{title, content, url}) {
                if (!TextUtils.isEmpty(part)) {
                    text.append(text.length() > 0 ? "\n" : "").append(part);
                }
            }
            intent.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text.toString());
        }
        // The type is null only when an image or file share found no stream, and that case goes
        // straight to report(false).
        if (intent.getType() != null) {
            try {
                // A null package opens the chooser titled with the share title; otherwise the
                // intent is bound to that one app, and ActivityNotFoundException is thrown when
                // nothing there handles it.
                context.startActivity(packageName == null ? Intent.createChooser(intent, title) : intent.setPackage(packageName));
                // Success here means the activity started, not that the other app completed the
                // share.
                report(true);
                return;
            } catch (ActivityNotFoundException e) {
                LogUtils.e("share", name + ": " + e);
            }
        }
        report(false);
    }
}
