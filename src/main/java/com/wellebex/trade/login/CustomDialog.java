package com.wellebex.trade.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The login progress dialog. */
class CustomDialog {

    /** Makes the dialog (not shown yet) with a spinner and the message. */
    static Dialog create(Context context, String message) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        return dialog;
    }
}
