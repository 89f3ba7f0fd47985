package com.wellebex.business.hswidget.header;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A page header: buttons on the left (slot 0), the title, buttons on the right (slot 1). Each
 * button is a RelativeLayout tagged with its name whose first child is its icon; a click hands
 * the button to the listener.
 */
public class HeaderView extends LinearLayout {
    private final LinearLayout[] slots = new LinearLayout[2];
    private final View.OnClickListener listener;

    public HeaderView(Context context, CharSequence title, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
        setGravity(Gravity.CENTER_VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setText(title);
        for (int i = 0; i < 2; i++) {
            slots[i] = new LinearLayout(context);
        }
        addView(slots[0]);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(slots[1]);
    }

    public void addButtons(int slot, HeaderTypeName[] buttons) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (HeaderTypeName button : buttons) {
            RelativeLayout layout = new RelativeLayout(getContext());
            layout.setTag(button.tag);
            ImageView icon = new ImageView(getContext());
            if (button.iconRes != null) {
                icon.setImageResource(button.iconRes);
            }
            layout.addView(icon, new RelativeLayout.LayoutParams(size, size));
            // a word says what the button does, over its art where it has any
            TextView word = new TextView(getContext());
            word.setText("head_btn_back".equals(button.tag) ? "返回"
                    : "head_btn_refresh".equals(button.tag) ? "刷新" : button.tag);
            word.setGravity(Gravity.CENTER);
            if (button.iconRes != null) {
                word.setTextColor(Color.WHITE);
            }
            layout.addView(word, new RelativeLayout.LayoutParams(size, size));
            layout.setOnClickListener(listener);
            slots[slot].addView(layout);
        }
    }
}
