package com.wellebex.armo.sdk.common.busi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A packet of the trade protocol: a system id, a function id, an error number and text, and rows
 * of fields with a row cursor. A request keeps its fields in row 0. The body is the JSON
 * {"sys":111,"func":1508,"error_no":"0","error_info":"","rows":[{"field":"value"}]}.
 */
public class TablePacket {

    private static final Gson GSON = new Gson();

    private Body body;
    private int row;

    public TablePacket(int systemId, int funcId) {
        body = new Body();
        body.sys = systemId;
        body.func = funcId;
        body.rows = new ArrayList<>();
        body.rows.add(new LinkedHashMap<>());
    }

    /** Parses a reply body; a body that is not a packet leaves {@link #f()} null. */
    public TablePacket(byte[] data) {
        try {
            body = GSON.fromJson(new String(data, StandardCharsets.UTF_8), Body.class);
        } catch (JsonParseException e) {
            body = null;
        }
        if (body == null) {
            body = new Body();
        } else if (body.rows == null) {
            body.rows = new ArrayList<>();
        }
    }

    /** Sets a field of the current row. */
    public void a(String field, String value) {
        body.rows.get(Math.max(row, 0)).put(field, value);
    }

    /** A field of the current row, null when absent. */
    public String b(String field) {
        return row >= 0 && row < b() ? body.rows.get(row).get(field) : null;
    }

    /** The row count. */
    public int b() {
        return body.rows == null ? 0 : body.rows.size();
    }

    /** Moves the row cursor; a negative row is before the first. */
    public void a(int row) {
        this.row = row;
    }

    public void b(int row) {
        a(row);
    }

    /** Appends the rows of another packet. */
    public void a(TablePacket other) {
        body.rows.addAll(other.body.rows);
    }

    /** The rows, null when the body could not be read. */
    public List<Map<String, String>> f() {
        return body.rows;
    }

    public void g(int funcId) {
        body.func = funcId;
    }

    public int getFunctionId() {
        return body.func;
    }

    /** The error number ("" or "0" when the request succeeded). */
    public String m() {
        return body.error_no;
    }

    /** The error text. */
    public String L_() {
        return body.error_info;
    }

    public byte[] getBody() {
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private static class Body {
        int sys;
        int func;
        String error_no;
        String error_info;
        List<Map<String, String>> rows;
    }
}
