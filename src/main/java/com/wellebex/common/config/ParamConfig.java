package com.wellebex.common.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/** The app's parameters from the shipped configuration ("params"). */
public class ParamConfig {

    private final Map<String, String> values = new HashMap<>();

    void load(JsonObject params) {
        values.clear();
        if (params != null) {
            for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                values.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    /** A flag, false when absent. */
    public boolean getBoolean(String key) {
        return "true".equals(values.get(key));
    }

    /** A value, null when absent. */
    public String getString(String key) {
        return values.get(key);
    }

    /** Sets a value, e.g. the port of a test's trade server ("trade_server_port"). */
    public void put(String key, String value) {
        values.put(key, value);
    }
}
