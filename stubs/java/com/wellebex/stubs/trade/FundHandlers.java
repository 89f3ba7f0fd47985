/*
 * Returns the logged-in account's rows from funds, holds or position_details, and turns any
 * open_days_ago into an open_date in yyyyMMdd, counted back from the current time.
 */
package com.wellebex.stubs.trade;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the trade server stand-in: the logged-in account's fund (1508, funds.json), holdings
 * (1503, holds.json) and position details (1539, position_details.json, whose open_days_ago gives
 * the open_date counted back from today).
 */
final class FundHandlers {

    private FundHandlers() {
    }

    static void register(TradeServer server) {
        server.register(1508, (s, connection, request) -> rows(s, connection, request, "funds"));
        server.register(1503, (s, connection, request) -> rows(s, connection, request, "holds"));
        server.register(1539, (s, connection, request) -> rows(s, connection, request, "position_details"));
    }

    private static JsonObject rows(TradeServer server, TradeServer.Connection connection, JsonObject request, String file) throws IOException {
        if (connection.account == null) {
            return TradeServer.error(request, "未登录");
        }
        String account = connection.account.get("fund_account").getAsString();
        JsonArray rows = new JsonArray();
        for (JsonElement element : server.data(file)) {
            JsonObject row = element.getAsJsonObject();
            if (account.equals(row.get("fund_account").getAsString())) {
                if (row.has("open_days_ago")) {
                    long daysAgo = row.remove("open_days_ago").getAsLong();
                    row.addProperty("open_date", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
                }
                rows.add(row);
            }
        }
        return TradeServer.reply(request, rows);
    }
}
