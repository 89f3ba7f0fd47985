/*
 * Builds the futures login request for function 28017 and reads its reply. Each one-letter setter
 * writes one named field into the current row through the inherited a(field, value).
 */
package com.wellebex.armo.sdk.common.busi.trade.futures;

import com.wellebex.armo.sdk.common.busi.TablePacket;

/** The futures login, function 28017, and its reply. */
public class FutsLoginPacket extends TablePacket {

    public static final int FUNCTION_ID = 28017;

    public FutsLoginPacket() {
        // 111 is passed as the system id. The base constructor creates row 0, so the setters can
        // write before the cursor is moved.
        super(111, FUNCTION_ID);
    }

    public FutsLoginPacket(byte[] data) {
        super(data);
    }

    public void m(String entrustWay) {
        a("op_entrust_way", entrustWay);
    }

    public void n(String accountType) {
        a("account_type", accountType);
    }

    public void v(String branchNo) {
        a("op_branch_no", branchNo);
    }

    public void o(String inputContent) {
        a("input_content", inputContent);
    }

    public void c(String account) {
        a("account_content", account);
    }

    public void s(String password) {
        a("password", password);
    }

    public void r(String station) {
        a("op_station", station);
    }

    /** The account the reply logged in with. */
    public String v() {
        // Reads the current row, so this gives null when the cursor is negative or past the last
        // row.
        return b("account_content");
    }
}
