package com.wellebex.common.model;

import java.io.Serializable;

/**
 * Code and market type of one contract (see Tool for the codeType layout).
 */
public class CodeInfo implements Serializable {
    private final String code;
    private final int codeType;

    public CodeInfo(String code, int codeType) {
        this.code = code;
        this.codeType = codeType;
    }

    public String getCode() {
        return code;
    }

    public int getCodeType() {
        return codeType;
    }
}
