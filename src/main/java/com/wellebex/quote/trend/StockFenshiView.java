/*
 * Layout-inflated view that owns one TrendChart, created with the view and never replaced, so
 * every getter call returns that same chart.
 */
package com.wellebex.quote.trend;

import android.content.Context;
import android.util.AttributeSet;

import com.wellebex.quote.base.StockDetailQuoteBaseView;

/**
 * Intraday trend view.
 */
public class StockFenshiView extends StockDetailQuoteBaseView {
    private final TrendChart trendChart = new TrendChart();

    public StockFenshiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendChart getTrendChart() {
        return trendChart;
    }
}
