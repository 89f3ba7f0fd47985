package com.wellebex.quote.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the quote view shown on the stock detail screen.
 */
public class StockDetailQuoteBaseView extends FrameLayout {
    public StockDetailQuoteBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
