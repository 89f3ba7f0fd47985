package com.wellebex.gmubase.network;

public class GmuConstant {
    /** data.err_no of a reply that succeeded */
    public static final String ERROR_CODE_SUCC = "10000";
    /** data.err_no of a reply refused for an invalid or expired token */
    public static final String ERROR_CODE_INVALID_TOKEN = "10001";
    public static final String ERROR_CODE_NET_REQUEST_ERROR = "-1";
    public static final String GMU_RESPONSE_RESULT = "data";
}
