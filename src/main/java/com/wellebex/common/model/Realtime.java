package com.wellebex.common.model;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/**
 * One quote snapshot of a contract, read from the current row of a quote reply or push.
 */
public class Realtime {
    private final Stock stock = new Stock();
    private final double newPrice;
    private final double preClose;
    private final double preSettlement;
    private final double settlement;
    private final long openInterest;
    private final long openInterestChange;
    private final long amount;

    public Realtime(TablePacket packet) {
        stock.setStockName(packet.b("stock_name"));
        stock.setCodeAndType(packet.b("code"), packet.b("code_type"));
        newPrice = number(packet.b("new_price"));
        preClose = number(packet.b("pre_close"));
        preSettlement = number(packet.b("pre_settlement"));
        settlement = number(packet.b("settlement"));
        openInterest = (long) number(packet.b("open_interest"));
        openInterestChange = (long) number(packet.b("oi_change"));
        amount = (long) number(packet.b("amount"));
        stock.setNewPrice((float) newPrice);
    }

    private static double number(String value) {
        return value == null || value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    /** the stock */
    public Stock getStock() {
        return stock;
    }

    /** code */
    public String getCode() {
        return stock.getCode();
    }

    /** latest price */
    public double getNewPrice() {
        return newPrice;
    }

    /** previous close */
    public double getPreClose() {
        return preClose;
    }

    /** previous settlement */
    public double getPreSettlement() {
        return preSettlement;
    }

    /** today's settlement, 0 before the market settles */
    public double getSettlement() {
        return settlement;
    }

    /** open interest */
    public long getOpenInterest() {
        return openInterest;
    }

    /** open interest change of the day */
    public long getOpenInterestChange() {
        return openInterestChange;
    }

    /** volume */
    public long getAmount() {
        return amount;
    }
}
