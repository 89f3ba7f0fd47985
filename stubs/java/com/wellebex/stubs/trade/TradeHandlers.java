package com.wellebex.stubs.trade;

/** Part of the trade server stand-in: which handler answers which function id, one line each. */
final class TradeHandlers {

    private TradeHandlers() {
    }

    static void register(TradeServer server) {
        server.register(28017, LoginHandler::login);
        server.register(418, BankFlowHandler::history);
        server.register(1012, BankFlowHandler::today);
        QuoteHandlers.register(server);
        FundHandlers.register(server);
    }
}
