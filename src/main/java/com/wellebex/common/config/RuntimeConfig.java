package com.wellebex.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.util.UUID;

/** Values the app keeps at run time, with defaults from the shipped configuration ("runtime"). */
public class RuntimeConfig {

    private final SharedPreferences preferences;
    private final JsonObject defaults;

    RuntimeConfig(Context context, JsonObject defaults) {
        this.preferences = context.getSharedPreferences("runtime_config", Context.MODE_PRIVATE);
        this.defaults = defaults == null ? new JsonObject() : defaults;
    }

    /** A value, its default when never set. */
    public String getValue(String key) {
        return preferences.getString(key, defaults.has(key) ? defaults.get(key).getAsString() : null);
    }

    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** This installation's id, made once. */
    public String getDeviceId() {
        String id = preferences.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            setValue("device_id", id);
        }
        return id;
    }
}
