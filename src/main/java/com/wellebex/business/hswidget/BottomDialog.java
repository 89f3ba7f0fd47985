/*
 * Shows a list anchored at the bottom of the screen, filled by setItems. A tap dismisses the
 * dialog, then passes the tapped position to the callback set with setCallback, if there is one.
 */
package com.wellebex.business.hswidget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/** A list of choices at the bottom of the screen; a tap picks one and closes it. */
public class BottomDialog extends Dialog {

    private final ListView listView;
    private Dialogcallback callback;

    public BottomDialog(Context context, boolean cancelable) {
        super(context);
        // Back always cancels; the cancelable argument decides only whether a tap outside the
        // dialog closes it.
        setCancelable(true);
        setCanceledOnTouchOutside(cancelable);
        listView = new ListView(context);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (callback != null) {
                // Position counts from 0 in the order the items were given.
                callback.dialogdo(position);
            }
        });
        setContentView(listView);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /** The third flag marks the list's choice. */
    public BottomDialog(Context context, boolean cancelable, boolean showChoice) {
        this(context, cancelable);
        // Single choice mode marks the tapped item as checked; false marks nothing.
        listView.setChoiceMode(showChoice ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    public void setItems(List<String> items) {
        // Each call replaces the adapter rather than adding to earlier items, using the platform's
        // one-line item layout.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setCallback(Dialogcallback callback) {
        this.callback = callback;
    }

    public void showDialog() {
        show();
    }

    public interface Dialogcallback {
        void dialogdo(int position);
    }
}
