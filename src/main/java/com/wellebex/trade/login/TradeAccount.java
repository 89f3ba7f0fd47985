/*
 * Formats one saved account as seven colon-separated fields and parses such an entry back; parsing
 * keeps type, loginName, account, serverCode and flag, and drops branch and serverIndex.
 */
package com.wellebex.trade.login;

/** One saved trade account: "type:loginName:branch:account:serverIndex:serverCode:flag". */
class TradeAccount {

    private final int type;
    private final String loginName;
    private final String account;
    private final String serverCode;
    private final boolean flag;

    private TradeAccount(int type, String loginName, String account, String serverCode, boolean flag) {
        this.type = type;
        this.loginName = loginName;
        this.account = account;
        this.serverCode = serverCode;
        this.flag = flag;
    }

    /**
     * For example, format(1, "u", "b", "a", 2, "s", true) gives "1:u:b:a:2:s:true".
     */
    static String format(int type, String loginName, String branch, String account, int serverIndex, String serverCode,
            boolean flag) {
        return type + ":" + loginName + ":" + branch + ":" + account + ":" + serverIndex + ":" + serverCode + ":" + flag;
    }

    /** Reads one entry; null when it is not one. */
    static TradeAccount parse(String entry) {
        // A field that contains a colon changes the count from 7, and split drops trailing empty
        // strings, so "1:u:b:a:2:s:" yields 6 fields; both are rejected.
        String[] fields = entry.split(":");
        if (fields.length != 7) {
            return null;
        }
        try {
            // Only the type is parsed as a number. Boolean.parseBoolean gives false for anything
            // other than "true" in any case, and fields 2 and 4 are skipped.
            return new TradeAccount(Integer.parseInt(fields[0]), fields[1], fields[3], fields[5], Boolean.parseBoolean(fields[6]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int getType() {
        return type;
    }

    String getLoginName() {
        return loginName;
    }

    String getAccount() {
        return account;
    }

    boolean getFlag() {
        return flag;
    }

    /** The server code. */
    String getServerCode() {
        return serverCode;
    }
}
