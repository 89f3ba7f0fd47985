/*
 * Builds a bottom sheet dialog in code: the constructor lays out a vertical container with a
 * centred title above a horizontal row, and addItem adds one equal-width text entry per ActionItem
 * at the entry's requested position.
 */
package com.wellebex.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: a title over one row of entries, each an icon with its name.
 */
public class ActionSheetDialog extends Dialog {

    private final TextView titleView;
    private final LinearLayout itemsView;

    public ActionSheetDialog(Context context) {
        super(context);
        // This runs before setContentView, as Dialog requires for window features, and it drops
        // the system title, so setTitle only feeds titleView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(24, 24, 24, 24);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        itemsView = new LinearLayout(context);
        sheet.addView(titleView);
        sheet.addView(itemsView);
        setContentView(sheet);
        // Pins the window to the bottom edge, at full width and as tall as the sheet.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Overrides Dialog's title so the text lands in the sheet's own TextView.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void addItem(ActionItem item) {
        TextView view = new TextView(getContext());
        view.setText(item.name);
        view.setGravity(Gravity.CENTER);
        // The drawable id goes in the top slot, which puts the icon above the name.
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
        view.setOnClickListener(item.listener);
        // The index is capped at the current child count, so an index past the end appends: for
        // example, index 5 with two entries adds at position 2. Width 0 with weight 1 splits the
        // row evenly between entries.
        itemsView.addView(view, Math.min(item.index, itemsView.getChildCount()),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * One entry: its name, icon (drawable id), position in the row and click listener.
     */
    public class ActionItem {
        private final String name;
        private final int icon;
        private final int index;
        private final View.OnClickListener listener;

        public ActionItem(String name, int icon, int index, View.OnClickListener listener) {
            this.name = name;
            this.icon = icon;
            this.index = index;
            this.listener = listener;
        }
    }
}
