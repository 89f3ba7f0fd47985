/*
 * Plain holder of four strings with a getter and setter each; nothing here checks or combines
 * them, so any value, null included, is kept exactly as set and read back unchanged.
 */
package com.wellebex.gmubase.network;

/** A new server set from the config reply, applied on the next start. */
class LConfigInfo {
    private String gwUrl;
    private String authUrl;
    private String confUrl;
    /**
     * Stored apart from the three URLs; no code here joins the suffix to any of them.
     */
    private String h5HostSuffix;

    public String getGwUrl() {
        return gwUrl;
    }

    public void setGwUrl(String gwUrl) {
        this.gwUrl = gwUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getConfUrl() {
        return confUrl;
    }

    public void setConfUrl(String confUrl) {
        this.confUrl = confUrl;
    }

    public String getH5HostSuffix() {
        return h5HostSuffix;
    }

    public void setH5HostSuffix(String h5HostSuffix) {
        this.h5HostSuffix = h5HostSuffix;
    }
}
