/*
 * Holds one offline pack's fields as setters fill them and turns them back into a JSONObject in
 * toJSON, the only place failbackUrl and recentVer are read.
 */
package com.wellebex.servicegmu;

import org.json.JSONException;
import org.json.JSONObject;

/** One offline pack of the pack list, stored as JSON in the pack map. */
class OfflinePackBean {
    private String virtualDomain;
    /**
     * toJSON writes this flag as the string update_strategy, "1" when true and "0" when false, not
     * as a boolean.
     */
    private boolean sync;
    private String type;
    private String url;
    private String version;
    private String network;
    private String failbackUrl;
    private String h5AppId;
    private String recentVer;

    String getVirtualDomain() {
        return virtualDomain;
    }

    void setVirtualDomain(String virtualDomain) {
        this.virtualDomain = virtualDomain;
    }

    boolean isSync() {
        return sync;
    }

    void setSync(boolean sync) {
        this.sync = sync;
    }

    String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    String getNetwork() {
        return network;
    }

    void setNetwork(String network) {
        this.network = network;
    }

    void setFailbackUrl(String failbackUrl) {
        this.failbackUrl = failbackUrl;
    }

    String getH5AppId() {
        return h5AppId;
    }

    void setH5AppId(String h5AppId) {
        this.h5AppId = h5AppId;
    }

    void setRecentVer(String recentVer) {
        this.recentVer = recentVer;
    }

    /** The keys of the pack list reply, and recentVer: the version cached before this one. */
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // A null field leaves its key out, since org.json's put with a null value removes that
            // mapping.
            json.put("virtualDomain", virtualDomain).put("type", type).put("url", url).put("version", version)
                    .put("network", network).put("failbackUrl", failbackUrl).put("h5AppId", h5AppId)
                    .put("update_strategy", sync ? "1" : "0").put("recentVer", recentVer);
        } catch (JSONException e) {
            // The keys are constant strings, so this catch only logs, and the object built so far
            // is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
