package com.wellebex.gmubase.network;

import org.json.JSONObject;

/** The result of one Light request; null means it failed. */
public interface LightRequestCallback {
    void onResult(JSONObject result);
}
