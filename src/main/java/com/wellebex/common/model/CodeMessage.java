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
    public int getCodeType() {
        return codeType;
    }

    /** amount per hand */
    public int getAmountPerHand() {
        return amountPerHand;
    }

    /** market, the code type in hex */
    public String getMarket() {
        return Integer.toHexString(codeType);
    }

    /** contract code */
    public String getCode() {
        return code;
    }
}
