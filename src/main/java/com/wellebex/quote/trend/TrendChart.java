package com.wellebex.quote.trend;

/**
 * The intraday chart; curIntervalType is its interval selection, -1 when unset.
 */
public class TrendChart {
    public int curIntervalType;
}
