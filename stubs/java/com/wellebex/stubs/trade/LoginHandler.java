/*
 * Logs a connection in when account_content and trade_server match an accounts.json row whose
 * password agrees, keeping that row without its password and numbering sessions upward from 1001.
 */
package com.wellebex.stubs.trade;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/** Part of the trade server stand-in: the futures login 28017, checked against accounts.json. */
final class LoginHandler {

    private static final AtomicInteger SESSIONS = new AtomicInteger(1000);

    private LoginHandler() {
    }

    static JsonObject login(TradeServer server, TradeServer.Connection connection, JsonObject request) throws IOException {
        String account = TradeServer.field(request, "account_content");
        for (JsonElement element : server.data("accounts")) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            if (account.equals(row.get("fund_account").getAsString())
                    && TradeServer.field(request, "trade_server").equals(row.get("trade_server").getAsString())) {
                if (!TradeServer.field(request, "password").equals(row.remove("password").getAsString())) {
                    return TradeServer.error(request, "密码错误");
                }
                connection.account = row;
                row.addProperty("account_content", account);
                row.addProperty("init_date", new SimpleDateFormat("yyyyMMdd").format(new Date()));
                row.addProperty("SessionNo", String.valueOf(SESSIONS.incrementAndGet()));
                JsonArray rows = new JsonArray();
                rows.add(row);
                return TradeServer.reply(request, rows);
            }
        }
        return TradeServer.error(request, "账号不存在");
    }
}
