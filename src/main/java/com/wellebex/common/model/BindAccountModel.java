package com.wellebex.common.model;

/** One bound account. */
public class BindAccountModel {

    private final String account;
    private final String defaultFlag;

    public BindAccountModel(String account, String defaultFlag) {
        this.account = account;
        this.defaultFlag = defaultFlag;
    }

    /** The account number. */
    public String getAccount() {
        return account;
    }

    /** "1" when this account is filled in by default. */
    public String getDefaultFlag() {
        return defaultFlag;
    }
}
