/*
 * Holds one contract's code, market type, name and latest quote figures. setCodeAndType also
 * derives a CodeInfo and a StockInfoNew for the same contract. setStockName must run before
 * setCodeAndType for the name to reach the StockInfoNew, which is the order Realtime uses.
 */
package com.wellebex.common.model;

import java.io.Serializable;

/**
 * One quoted contract: code, market type (codeType), name and the latest quote figures.
 */
public class Stock implements Serializable {
    private String code;
    private int codeType;
    private String stockName;
    private CodeInfo codeInfo;
    private StockInfoNew mCodeInfoNew;
    private float newPrice;
    private float prevClosePrice;
    private float prevSettlementPrice;
    private long chiCang;
    private String riZeng;
    private String amount;

    /**
     * market is the code type in hex, as CodeMessage.getMarket() gives it. Also builds the code infos.
     */
    public void setCodeAndType(String code, String market) {
        this.code = code;
        // The market string is hex: "1101" gives 4353. A null or non-hex value throws
        // NumberFormatException.
        this.codeType = Integer.parseInt(market, 16);
        this.codeInfo = new CodeInfo(code, codeType);
        this.mCodeInfoNew = new StockInfoNew();
        mCodeInfoNew.setCode(code);
        // The type is narrowed to short, so values above 32767 wrap to negatives.
        mCodeInfoNew.setStockType((short) codeType);
        // Computed by Tool from this stock, so code and codeType must already be set above.
        mCodeInfoNew.setStockTypeCode(getStockTypeCode());
        mCodeInfoNew.setStockName(stockName);
    }

    public String getCode() {
        return code;
    }

    public int getCodeType() {
        return codeType;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockTypeCode() {
        // Recomputed on every call from the current code and type.
        return com.wellebex.common.utils.Tool.getStockTypeCode(this);
    }

    public CodeInfo getCodeInfo() {
        return codeInfo;
    }

    public StockInfoNew getmCodeInfoNew() {
        return mCodeInfoNew;
    }

    /**
     * Replaces the derived info; a later setCodeAndType builds a fresh one.
     */
    public void setmCodeInfoNew(StockInfoNew mCodeInfoNew) {
        this.mCodeInfoNew = mCodeInfoNew;
    }

    public float getNewPrice() {
        return newPrice;
    }

    public void setNewPrice(float newPrice) {
        this.newPrice = newPrice;
    }

    public void setPrevClosePrice(float prevClosePrice) {
        this.prevClosePrice = prevClosePrice;
    }

    public void setPrevSettlementPrice(float prevSettlementPrice) {
        this.prevSettlementPrice = prevSettlementPrice;
    }

    public void setChiCang(long chiCang) {
        this.chiCang = chiCang;
    }

    public void setRiZeng(String riZeng) {
        this.riZeng = riZeng;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
