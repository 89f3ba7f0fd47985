/*
 * Serializable holder of a stock's code, type code, numeric type and name, all filled through
 * setters; of these only the code can be read back.
 */
package com.wellebex.common.model;

import java.io.Serializable;

/**
 * Code info of a stock as the quote pushes subscribe it.
 */
public class StockInfoNew implements Serializable {
    private String code;
    private String stockTypeCode;
    private short stockType;
    private String stockName;

    /**
     * AutoPushUtil.dispatch compares this with each pushed Realtime code, ignoring case.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStockTypeCode(String stockTypeCode) {
        this.stockTypeCode = stockTypeCode;
    }

    public void setStockType(short stockType) {
        this.stockType = stockType;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }
}
