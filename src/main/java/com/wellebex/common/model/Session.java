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

    public void a(Map<String, String> accountMap) {
        this.accountMap = accountMap;
    }

    public void a(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    public void f(String sessionType) {
        this.sessionType = sessionType;
    }

    public void g(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public void n(String loginTime) {
        this.loginTime = loginTime;
    }

    /** "1" when the counter needs the terminal information. */
    public void l(String regulated) {
        this.regulated = regulated;
    }

    public void p(String regulationCode) {
        this.regulationCode = regulationCode;
    }

    public Map<String, String> p() {
        return accountMap;
    }

    /** The fund account. */
    public String F() {
        return accountMap.get("fund_account");
    }

    /** The account logged in with. */
    public String z() {
        return accountMap.get("account_content");
    }

    /** The trade server code. */
    public String H() {
        return accountMap.get("trade_server");
    }

    public String A() {
        return accountMap.get("password");
    }

    /** The counter's regulation code ("1" Kingstar, "3" CTP), "" when none. */
    public String G() {
        return regulationCode;
    }

    public TradeType y() {
        return tradeType;
    }

    public void putQuery(int funcId, String key, TradeQuery query) {
        queries.put(funcId + key, query);
    }

    /** The fund query (1508) kept for the key, null when none. */
    public TradeQuery a(String key) {
        return queries.get(1508 + key);
    }

    /** The holdings query (1503) kept for the key, null when none. */
    public TradeQuery b(String key) {
        return queries.get(1503 + key);
    }

    /** The position query (1504) kept for the key, null when none. */
    public TradeQuery e(String key) {
        return queries.get(1504 + key);
    }
}
