/*
 * Lists the logged-in account's bank flows from bank_flows.json, dating each row today minus its
 * days_ago; history rejects bounds that are not eight digits or are reversed and keeps dates
 * inside them and before today, while today keeps only today's.
 */
package com.wellebex.stubs.trade;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Part of the trade server stand-in: the bank transfer flows of the logged-in account from
 * bank_flows.json, whose rows are dated "days_ago" days before today. 418 answers the flows before
 * today inside start_date..end_date (yyyyMMdd), 1012 today's.
 */
final class BankFlowHandler {

    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    private BankFlowHandler() {
    }

    static JsonObject history(TradeServer server, TradeServer.Connection connection, JsonObject request) throws IOException {
        String start = TradeServer.field(request, "start_date");
        String end = TradeServer.field(request, "end_date");
        if (!start.matches("\\d{8}") || !end.matches("\\d{8}") || start.compareTo(end) > 0) {
            return TradeServer.error(request, "起止日期有误");
        }
        String today = LocalDate.now().format(DAY);
        return flows(server, connection, request, date -> date.compareTo(start) >= 0 && date.compareTo(end) <= 0
                && date.compareTo(today) < 0);
    }

    static JsonObject today(TradeServer server, TradeServer.Connection connection, JsonObject request) throws IOException {
        String today = LocalDate.now().format(DAY);
        return flows(server, connection, request, today::equals);
    }

    private static JsonObject flows(TradeServer server, TradeServer.Connection connection, JsonObject request,
            java.util.function.Predicate<String> dateMatches) throws IOException {
        if (connection.account == null) {
            return TradeServer.error(request, "请先登录");
        }
        String account = connection.account.get("fund_account").getAsString();
        JsonArray rows = new JsonArray();
        for (JsonElement element : server.data("bank_flows")) {
            JsonObject flow = element.getAsJsonObject().deepCopy();
            String date = LocalDate.now().minusDays(flow.remove("days_ago").getAsLong()).format(DAY);
            if (account.equals(flow.get("fund_account").getAsString()) && dateMatches.test(date)) {
                JsonObject row = new JsonObject();
                row.addProperty("init_date", date);
                flow.remove("fund_account");
                flow.entrySet().forEach(field -> row.add(field.getKey(), field.getValue()));
                rows.add(row);
            }
        }
        return TradeServer.reply(request, rows);
    }
}
