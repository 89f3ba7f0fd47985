package com.wellebex.stubs.trade;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the trade server stand-in: the quote server. It keeps the contracts and quotes of
 * quotes.json and answers the contract table (217), snapshots (3001, the rows of the listed codes)
 * and look-ups (3002, the rows whose code starts with the one asked for). "price CODE VALUE" sets a latest price and pushes it (4001) to
 * every connection.
 */
final class QuoteHandlers {

    private JsonArray quotes;

    static void register(TradeServer server) {
        QuoteHandlers handlers = new QuoteHandlers();
        server.register(3001, handlers::snapshot);
        server.register(3002, handlers::lookUp);
        server.register(217, (s, connection, request) -> TradeServer.reply(request, handlers.quotes(s).deepCopy()));
        server.registerCommand("price", handlers::price);
    }

    private synchronized JsonArray quotes(TradeServer server) throws IOException {
        if (quotes == null) {
            quotes = server.data("quotes");
        }
        return quotes;
    }

    private synchronized JsonObject snapshot(TradeServer server, TradeServer.Connection connection, JsonObject request) throws IOException {
        List<String> codes = Arrays.asList(TradeServer.field(request, "codes").toUpperCase().split(","));
        JsonArray rows = new JsonArray();
        for (JsonElement quote : quotes(server)) {
            if (codes.contains(code(quote).toUpperCase())) {
                rows.add(quote.deepCopy());
            }
        }
        return TradeServer.reply(request, rows);
    }

    private synchronized JsonObject lookUp(TradeServer server, TradeServer.Connection connection, JsonObject request) throws IOException {
        String code = TradeServer.field(request, "code").toUpperCase();
        JsonArray rows = new JsonArray();
        for (JsonElement quote : quotes(server)) {
            if (!code.isEmpty() && code(quote).toUpperCase().startsWith(code)) {
                rows.add(quote.deepCopy());
            }
        }
        return TradeServer.reply(request, rows);
    }

    private synchronized void price(TradeServer server, String[] words) throws IOException {
        for (JsonElement quote : quotes(server)) {
            if (code(quote).equalsIgnoreCase(words[1])) {
                quote.getAsJsonObject().addProperty("new_price", words[2]);
                JsonObject push = new JsonObject();
                push.addProperty("sys", 111);
                push.addProperty("func", 4001);
                JsonArray rows = new JsonArray();
                rows.add(quote.deepCopy());
                server.broadcast(TradeServer.reply(push, rows));
            }
        }
    }

    private static String code(JsonElement quote) {
        return quote.getAsJsonObject().get("code").getAsString();
    }
}
