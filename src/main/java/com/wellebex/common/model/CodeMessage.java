package com.wellebex.common.model;

/**
 * A contract from the contract table: code, market type and lots per hand.
 */
public class CodeMessage {
    private final String code;
    private final int codeType;
    private final int amountPerHand;

    public CodeMessage(String code, int codeType, int amountPerHand) {
        this.code = code;
        this.codeType = codeType;
        this.amountPerHand = amountPerHand;
    }

    /** market type */
    public int a() {
        return codeType;
    }

    /** amount per hand */
    public int c() {
        return amountPerHand;
    }

    /** market, the code type in hex */
    public String d() {
        return Integer.toHexString(codeType);
    }

    /** contract code */
    public String f() {
        return code;
    }
}
