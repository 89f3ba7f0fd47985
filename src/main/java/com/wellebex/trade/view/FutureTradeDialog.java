package com.wellebex.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The trade screens' message dialog. Type 4 shows the risk terms with confirm and cancel; the other
 * types show a message with an OK button that closes it.
 */
public class FutureTradeDialog {

    private static final FutureTradeDialog INSTANCE = new FutureTradeDialog();
    private Dialog dialog;
    private Button confirmButton;
    private Button cancelButton;

    public static FutureTradeDialog getInstance() {
        return INSTANCE;
    }

    /** Prepares the dialog of this type with this content. */
    public void init(Context context, int type, String content) {
        dismiss();
        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(content);
        layout.addView(message);
        confirmButton = new Button(context);
        confirmButton.setText(type == 4 ? "同意" : "确定");
        confirmButton.setOnClickListener(v -> dismiss());
        layout.addView(confirmButton);
        cancelButton = new Button(context);
        cancelButton.setText("不同意");
        cancelButton.setOnClickListener(v -> dismiss());
        cancelButton.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        layout.addView(cancelButton);
        dialog.setContentView(layout);
    }

    /** Shows the dialog. */
    public void show() {
        dialog.show();
    }

    /** Closes the dialog. */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The confirm button. */
    public View getConfirmButton() {
        return confirmButton;
    }

    /** The cancel button. */
    public View getCancelButton() {
        return cancelButton;
    }
}
