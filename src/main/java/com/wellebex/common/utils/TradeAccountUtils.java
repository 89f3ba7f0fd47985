package com.wellebex.common.utils;

/** Keeps the record of the last trade account logged in. */
public class TradeAccountUtils {

    /** Stores "account,marketId,accType,trade_server,savePassword". */
    public static void a(DBUtils db, String record, boolean savePassword) {
        db.b("last_trade_account", record, String.valueOf(savePassword));
    }
}
