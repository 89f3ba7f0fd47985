package com.wellebex.common.utils;

import com.wellebex.common.model.CodeInfo;
import com.wellebex.common.model.Stock;

/**
 * App-wide helpers. A codeType is exchange * 0x100 + kind, kind 1 future, 2 option, 3 index,
 * 4 combination.
 */
public final class Tool {

    private static final String[] STOCK_TYPE_CODES = {"", "FUT", "OPT", "IDX", "CMB"};

    private Tool() {
    }

    public static String getStockTypeCode(Stock stock) {
        int kind = stock.getCodeType() & 0xFF;
        return kind < STOCK_TYPE_CODES.length ? STOCK_TYPE_CODES[kind] : "";
    }

    public static boolean isOptionType(int codeType) {
        return (codeType & 0xFF) == 2;
    }

    /** Combination contracts have no detail screen. */
    public static boolean isSkipStockType(String stockTypeCode) {
        return "CMB".equals(stockTypeCode);
    }

    /** Only futures carry the five-level book that QuoteTradeView shows. */
    public static boolean isQuoteTradeUnsupported(CodeInfo codeInfo) {
        return codeInfo == null || (codeInfo.getCodeType() & 0xFF) != 1;
    }

    /** Types whose book QuoteTradeView shows all the same. */
    public static boolean isQuoteTradeAllowed(String stockTypeCode) {
        return "OPT".equals(stockTypeCode);
    }

    public static String formatStockName(String stockName) {
        return stockName == null ? "" : stockName.trim();
    }
}
