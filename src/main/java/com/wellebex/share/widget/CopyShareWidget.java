/*
 * Copies the share's url to the clipboard with the title as the clip's label, shows a toast and
 * reports success; an empty url copies nothing and reports failure.
 */
package com.wellebex.share.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.quote.R;
import com.wellebex.share.utils.MessageUtils;

/**
 * "复制": puts the link on the clipboard.
 */
public class CopyShareWidget extends BaseShareWidget {

    public CopyShareWidget(String name, int id) {
        // The icon is fixed to the share_copy drawable.
        super(name, R.drawable.share_copy);
    }

    @Override
    public void execute() {
        if (TextUtils.isEmpty(url)) {
            report(false);
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
        MessageUtils.showToast(context, "已复制链接");
        report(true);
    }
}
