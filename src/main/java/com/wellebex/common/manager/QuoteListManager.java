package com.wellebex.common.manager;

import com.wellebex.common.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * The quote list the user opened a stock from, in its order; the opener fills it.
 */
public class QuoteListManager {
    private final List<Stock> stockList = new ArrayList<Stock>();

    public List<Stock> getStockList() {
        return stockList;
    }
}
