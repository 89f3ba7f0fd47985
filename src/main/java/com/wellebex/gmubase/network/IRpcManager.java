package com.wellebex.gmubase.network;

import org.json.JSONObject;

import java.net.URL;
import java.util.Map;

/** Sends LightRequestHelper's requests: each URL signed, each callback called once. */
public interface IRpcManager {
    void rpcPost(URL url, String serverFlag, JSONObject params, LightRequestCallback callback);

    void rpcGet(URL url, String serverFlag, JSONObject params, LightRequestCallback callback);

    void rpcUpload(URL url, String filePath, String serverFlag, JSONObject params, LightRequestCallback callback);

    void rpcDownload(URL url, String appSecret, String serverFlag, JSONObject params, String fileName, LightRequestCallback callback);

    /** Blocking signed POST for the token and config calls. */
    JSONObject syncRequest4TokenAndConfig(URL url, Map<String, String> headers, JSONObject params);

    void preLoadDns(String host);

    /** Called after the gateways changed. */
    void resetConfig();
}
