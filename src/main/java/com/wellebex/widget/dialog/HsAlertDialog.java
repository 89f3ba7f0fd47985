/*
 * Wraps the platform AlertDialog.Builder in a fluent builder that passes the title, message,
 * cancelable flag and buttons straight through. It adds one extra, a gravity for the message text.
 * The builder only remembers that gravity and applies it after show(), because the message
 * TextView can only be looked up once the dialog is shown.
 */
package com.wellebex.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/** The app's alert dialog. */
public class HsAlertDialog {

    public static class Builder {
        private final AlertDialog.Builder builder;
        /**
         * -1 means no gravity was given, and show() then leaves the message's own gravity alone.
         */
        private int messageGravity = -1;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** The title. */
        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        /** The message. */
        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /** The message, with its gravity. */
        public Builder setMessage(String message, int gravity) {
            messageGravity = gravity;
            return setMessage(message);
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** The negative button. */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        /** A negative button that only closes the dialog. */
        public Builder setNegativeButton(String text) {
            // A null listener leaves the platform behaviour, where a click only dismisses the
            // dialog.
            return setNegativeButton(text, null);
        }

        /** The positive button. */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /** Builds and shows the dialog. */
        public AlertDialog show() {
            AlertDialog dialog = builder.show();
            // The message view is looked up by the platform id and may be null, so the null check
            // skips the gravity rather than failing.
            TextView message = dialog.findViewById(android.R.id.message);
            if (messageGravity != -1 && message != null) {
                message.setGravity(messageGravity);
            }
            return dialog;
        }
    }
}
