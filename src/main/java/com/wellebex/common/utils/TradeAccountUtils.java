package com.wellebex.common.utils;

/** Keeps the record of the last trade account logged in. */
public class TradeAccountUtils {

    /** Stores "account,marketId,accType,trade_server,savePassword". */
    public static void saveLastAccount(DBUtils db, String record, boolean savePassword) {
        db.replace("last_trade_account", record, String.valueOf(savePassword));
    }
}
