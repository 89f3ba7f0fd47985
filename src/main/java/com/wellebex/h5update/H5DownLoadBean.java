package com.wellebex.h5update;

/** A download target: a full realUrl, or server + gsv + path; appSecret signs it. */
public class H5DownLoadBean {
    private String realUrl;
    private String server;
    private String gsv;
    private String path;
    private String appSecret;

    public String getRealUrl() {
        return realUrl;
    }

    public String getServer() {
        return server;
    }

    public String getGsv() {
        return gsv;
    }

    public String getPath() {
        return path;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
