/*
 * Lets the user pick one item from an array on a NumberPicker wheel, in a dialog anchored to the
 * bottom of the window. A bar above the wheel holds a cancel button, a centred title and an OK
 * button. setItems turns each item into its String.valueOf text and sets the wheel's range to the
 * array indices. Each button click reads the wheel's current index, passes that item (or null
 * before any items are set) to its callback, and closes the dialog unless the callback returns
 * true.
 */
package com.wellebex.widget.view.wheel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/** A wheel of items at the bottom of the screen with a title, a cancel and an OK button. */
public class BottomWheelDialog<T> extends Dialog {

    private final TextView titleView;
    private final Button cancelButton;
    private final Button okButton;
    private final NumberPicker wheel;
    /**
     * Null until setItems is called; the wheel's value is an index into this array.
     */
    private T[] items;

    public BottomWheelDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        cancelButton = new Button(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        okButton = new Button(context);
        bar.addView(cancelButton);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        bar.addView(okButton);
        layout.addView(bar);
        wheel = new NumberPicker(context);
        // Keeps the picker's inner text field from taking focus, so the wheel is scrolled and not
        // typed into.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(wheel);
        setContentView(layout);
        getWindow().setGravity(Gravity.BOTTOM);
        // Both buttons start with empty text and no callback, so a click on either just closes the
        // dialog.
        setCancelButton("", null);
        setOkButton("", null);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** The cancel button; a callback that returns false, or none, closes the dialog. */
    public void setCancelButton(String text, OnClickCallBack<T> callBack) {
        button(cancelButton, text, callBack);
    }

    /** The OK button; a callback that returns false, or none, closes the dialog. */
    public void setOkButton(String text, OnClickCallBack<T> callBack) {
        button(okButton, text, callBack);
    }

    private void button(Button button, String text, OnClickCallBack<T> callBack) {
        button.setText(text);
        button.setOnClickListener(v -> {
            // A callback that returns true keeps the dialog open; the item is read at click time,
            // so it matches the wheel's current position.
            if (callBack == null || !callBack.onClick(v, items == null ? null : items[wheel.getValue()])) {
                dismiss();
            }
        });
    }

    /** The title colour. */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /** The buttons' colour. */
    public void setButtonColor(int color) {
        cancelButton.setTextColor(color);
        okButton.setTextColor(color);
    }

    /** The items' colour. */
    public void setItemColor(int color) {
        wheel.setTextColor(color);
    }

    public void setItems(T[] items) {
        this.items = items;
        String[] texts = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            texts[i] = String.valueOf(items[i]);
        }
        // Clears the old texts first so that the new range is never checked against them. For
        // example, growing from 3 to 5 items would otherwise pair index 4 with a 3-entry array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // items must not be empty, because length 0 gives a maximum of -1, which NumberPicker
        // rejects.
        wheel.setMaxValue(items.length - 1);
        wheel.setDisplayedValues(texts);
    }

    /** Selects the item at this index. */
    public void setSelection(int index) {
        // The picker wraps or clamps an index outside 0..length-1 instead of rejecting it.
        wheel.setValue(index);
    }

    public interface OnClickCallBack<T> {
        boolean onClick(View v, T item);
    }
}
