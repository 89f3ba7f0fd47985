/*
 * A FrameLayout-based view with only the layout-inflation constructor, so it is meant to be
 * created from XML with attributes.
 */
package com.wellebex.quote.trade;

import android.content.Context;
import android.util.AttributeSet;

import com.wellebex.quote.base.StockDetailQuoteBaseView;

/**
 * Five-level bid/ask view.
 */
public class QuoteTradeView extends StockDetailQuoteBaseView {
    public QuoteTradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
