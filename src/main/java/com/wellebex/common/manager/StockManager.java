package com.wellebex.common.manager;

import com.wellebex.common.model.Stock;

/**
 * The current stock, for the H5 pages.
 */
public class StockManager {
    private Stock stock;

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }
}
