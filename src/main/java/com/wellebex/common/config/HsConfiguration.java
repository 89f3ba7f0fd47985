package com.wellebex.common.config;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellebex.common.manager.QuoteListManager;
import com.wellebex.common.manager.StockManager;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The app's configuration: the shipped one in assets/config.json and what the app keeps at run time. */
public class HsConfiguration {

    private static final HsConfiguration INSTANCE = new HsConfiguration();

    private Context context;
    private JsonObject config = new JsonObject();
    private final ParamConfig paramConfig = new ParamConfig();
    private RuntimeConfig runtimeConfig;
    private TradeSessionManager tradeSessionManager;
    private BindAccountManager bindAccountManager;
    private final StockManager stockManager = new StockManager();
    private final QuoteListManager quoteListManager = new QuoteListManager();

    public static HsConfiguration getInstance() {
        return INSTANCE;
    }

    /** Reads the shipped configuration; the Application calls this first. */
    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try (Reader reader = new InputStreamReader(this.context.getAssets().open("config.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            config = new JsonObject();
        }
        paramConfig.load(config.getAsJsonObject("params"));
        runtimeConfig = new RuntimeConfig(this.context, config.getAsJsonObject("runtime"));
        tradeSessionManager = new TradeSessionManager(config.getAsJsonArray("trade_types"));
        bindAccountManager = new BindAccountManager(config.getAsJsonArray("bind_accounts"));
    }

    /** The application context. */
    public Context getContext() {
        return context;
    }

    /** The values kept at run time. */
    public RuntimeConfig getRuntimeConfig() {
        return runtimeConfig;
    }

    public ParamConfig getParamConfig() {
        return paramConfig;
    }

    /** Trade types and the logged-in trade sessions. */
    public TradeSessionManager getTradeSessionManager() {
        return tradeSessionManager;
    }

    /** The bound accounts. */
    public BindAccountManager getBindAccountManager() {
        return bindAccountManager;
    }

    /** The current stock, for the H5 pages. */
    public StockManager getStockManager() {
        return stockManager;
    }

    /** The quote list the stock detail screen swipes through. */
    public QuoteListManager getQuoteListManager() {
        return quoteListManager;
    }
}
