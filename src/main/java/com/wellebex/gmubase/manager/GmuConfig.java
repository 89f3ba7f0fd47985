package com.wellebex.gmubase.manager;

import org.json.JSONObject;

/**
 * One GMU's config (never null) and its default input parameters (null when none).
 */
public class GmuConfig {

    private final JSONObject config;
    private final JSONObject inputParams;

    public GmuConfig(JSONObject config) {
        this(config, null);
    }

    public GmuConfig(JSONObject config, JSONObject inputParams) {
        this.config = config != null ? config : new JSONObject();
        this.inputParams = inputParams;
    }

    public JSONObject getConfig() {
        return config;
    }

    public JSONObject getInputParams() {
        return inputParams;
    }
}
