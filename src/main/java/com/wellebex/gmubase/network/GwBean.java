/*
 * Mutable holder of a gateway's server, version prefix, signing secret, scheme and host. Every
 * field starts as an empty string and becomes null only when a setter is given null. Scheme and
 * host can be set but not read back.
 */
package com.wellebex.gmubase.network;

/** One gateway: base URL, version prefix and signing secret. */
public class GwBean {
    private String server = "";
    private String gsv = "";
    private String appsecret = "";
    private String scheme = "";
    private String host = "";

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getGsv() {
        return gsv;
    }

    public void setGsv(String gsv) {
        this.gsv = gsv;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
