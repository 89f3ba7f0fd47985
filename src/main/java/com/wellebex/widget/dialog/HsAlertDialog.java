package com.wellebex.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/** The app's alert dialog. */
public class HsAlertDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        private int messageGravity = -1;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The title. */
        public Builder a(String title) {
            builder.setTitle(title);
            return this;
        }

        /** The message. */
        public Builder b(String message) {
            builder.setMessage(message);
            return this;
        }

        /** The message, with its gravity. */
        public Builder a(String message, int gravity) {
            messageGravity = gravity;
            return b(message);
        }

        public Builder a(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** The negative button. */
        public Builder b(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** A negative button that only closes the dialog. */
        public Builder d(String text) {
            return b(text, null);
        }

        /** The positive button. */
        public Builder d(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Builds and shows the dialog. */
        public AlertDialog b() {
            AlertDialog dialog = builder.show();
            TextView message = dialog.findViewById(android.R.id.message);
            if (messageGravity != -1 && message != null) {
                message.setGravity(messageGravity);
            }
            return dialog;
        }
    }
}
