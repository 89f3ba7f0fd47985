package com.wellebex.common.model;

import com.wellebex.armo.sdk.common.busi.trade.TradeQuery;

import java.util.HashMap;
import java.util.Map;

/** One logged-in trade account: the login's account map and what the login screen adds. */
public class Session {

    private Map<String, String> accountMap = new HashMap<>();
    private TradeType tradeType;
    private String sessionType;
    private String accountTypeName;
    private String loginTime;
    private String regulated;
    private String regulationCode = "";
    /** Replies of the account's queries, by function id and account key. */
    private final Map<String, TradeQuery> queries = new HashMap<>();

    public void setAccountMap(Map<String, String> accountMap) {
        this.accountMap = accountMap;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /** "1" when the counter needs the terminal information. */
    public void setRegulated(String regulated) {
        this.regulated = regulated;
    }

    public void setRegulationCode(String regulationCode) {
        this.regulationCode = regulationCode;
    }

    public Map<String, String> getAccountMap() {
        return accountMap;
    }

    /** The fund account. */
    public String getFundAccount() {
        return accountMap.get("fund_account");
    }

    /** The account logged in with. */
    public String getAccountContent() {
        return accountMap.get("account_content");
    }

    /** The trade server code. */
    public String getTradeServer() {
        return accountMap.get("trade_server");
    }

    public String getPassword() {
        return accountMap.get("password");
    }

    /** The counter's regulation code ("1" Kingstar, "3" CTP), "" when none. */
    public String getRegulationCode() {
        return regulationCode;
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void putQuery(int funcId, String key, TradeQuery query) {
        queries.put(funcId + key, query);
    }

    /** The fund query (1508) kept for the key, null when none. */
    public TradeQuery getFundQuery(String key) {
        return queries.get(1508 + key);
    }

    /** The holdings query (1503) kept for the key, null when none. */
    public TradeQuery getHoldQuery(String key) {
        return queries.get(1503 + key);
    }

    /** The position query (1504) kept for the key, null when none. */
    public TradeQuery getPositionQuery(String key) {
        return queries.get(1504 + key);
    }
}
