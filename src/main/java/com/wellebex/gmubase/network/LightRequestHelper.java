/*
 * Reads an encrypted license file for the app key and base URLs, restores token, server and
 * gateway settings cached in shared preferences, and fetches an access token and a remote config.
 * It then sends signed GET, POST, upload and download calls through the RPC manager. The token,
 * its expiry, the gateway map, the server URLs and the H5 whitelist are static fields shared by
 * all callers, and the fetch paths hold mLock. Public request methods first make sure the config
 * was fetched, then get or refresh a token as checkTokenValid reports, and only then build the URL
 * with getGSVUrl.
 */
package com.wellebex.gmubase.network;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncodingUtil;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.h5update.H5DownLoadBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightRequestHelper {
    private static final String Tag = "LightRequestHelper";
    /**
     * The token and config paths are also matched as substrings of request URLs by getSignatureUrl
     * and syncRequest to choose the app_key form and the signing secret, so changing them changes
     * how those requests are signed.
     */
    private static final String API_DEFULT_GET_TOKEN = "/ltapp/config/v1/api/token";
    private static final String API_DEFULT_GET_CONFIG = "/ltapp/config/v1/cfc/get_config";
    /**
     * These path constants are exposed to other classes through the static getters at the end of
     * the class.
     */
    public static final String UPLOAD_IMAGE_URL = "/file/light/image";
    public static final String UPLOAD_FEEDBACK_URL = "/suggestion/create_suggestion.json";
    private static final String API_FLOW_MANIFEST = "/flow/manifest";
    private static final String API_NOTICE_JSON = "/notice/notice.json";
    private static final String FUCTION_VERSION = "/build/version";
    private static final String FUCTION_APPPKG = "/build/apppkg";
    private static final String FUCTION_APPPKG_LIST = "/build/apppkg/list";
    private static final String FUCTION_APPCONFIG = "/fetch/appconf";
    private static final String FUNCTION_SAVE_LOG_LIST = "/logpull/save_log_list";
    private static final String FUNCTION_GET_LOG_TASK = "/logpull/get_log_task";
    private static final String FUNCTION_UPLOAD_LOG = "/logpull/upload_log";

    /**
     * Created lazily by getInstance; creating it loads the license and then the cached config.
     */
    private static LightRequestHelper mInstance;
    /**
     * Maps a gateway flag such as "mgw" or "loggw" to its server, gsv and app secret. initConfig
     * seeds it with six empty beans and then replaces it with the cached JSON map, and setConfig
     * rebuilds it from the config's "asgw" object; getFlagServer, getGSVUrl and getSignatureUrl
     * read it.
     */
    public static Map<String, GwBean> gwBeanMap = new HashMap<>();
    /**
     * Fallback bases used when no server is known: DEFULT_SERVER for the token and config URLs and
     * for unresolved flags, DEFULT_FS_API_SERVER only for the media gateway.
     */
    private static String DEFULT_SERVER = "https://api.lightyy.com";
    private static String DEFULT_FS_API_SERVER = "https://fs-api.lightyy.com";

    /**
     * Flag values double as the keys of gwBeanMap and of the config's "asgw" object; the crashgw
     * flag gets no map entry because setConfig stores that gateway in shared preferences instead.
     */
    public static final String SERVER_FLAG_AUTH_GW = "authgw";
    public static final String SERVER_FLAG_DEPLOY_GW = "deploygw";
    public static final String SERVER_FLAG_GMUCONF_GW = "gmuconfgw";
    public static final String SERVER_FLAG_LOG_GW = "loggw";
    public static final String SERVER_FLAG_MEDIA_GW = "mediagw";
    public static final String SERVER_FLAG_FLOW_GW = "flowgw";
    public static final String SERVER_FLAG_RPC_GW = "mgw";
    public static final String SERVER_FLAG_CRASH_GW = "crashgw";

    /**
     * The DNS, auth and config server bases come from the license, are overridden by non-empty
     * cached values in initConfig, and are switched by a pending lconf in getConfig; setConfig
     * persists them after each successful config fetch.
     */
    public static String SERVER_DNS_GW = "";
    public static String SERVER_AUTH_GW = "";
    public static String SERVER_DEPLOY_GW = "";
    public static String SERVER_GMUCONF_GW = "";
    public static String SERVER_LOG_GW = "";
    public static String SERVER_FLOW_GW = "";
    public static String SERVER_RPC_GW = "";
    public static String SERVER_RPC_APP_SECRET = "";
    public static String SERVER_MEDIA_GW = "";
    public static String SERVER_CONFIG_GW = "";

    /**
     * A null list lets every non-empty domain pass checkDomainValid, while an empty list rejects
     * all of them.
     */
    public static List<String> H5_DOMAIN_WHITE_LIST = null;
    /**
     * LIGHT_TOKEN holds the decrypted token written by setTokenConfig and LIGHT_TOKEN_EXPIRE its
     * expiry in epoch milliseconds; writing 0 to the expiry makes checkTokenValid ask for a
     * refresh on its next call.
     */
    public static String LIGHT_TOKEN = "";
    public static long LIGHT_TOKEN_EXPIRE = 0L;
    private static String APP_VERSION = null;
    /**
     * The license app key is the signing secret for the token endpoint and the fallback gateway
     * secret, and its first 16 characters form the token decryption key.
     */
    private static String APP_KEY = null;
    private static String mLicenseAppId = null;
    private static String LIGHT_ID = null;
    static String mH5HostSuffix = null;
    /**
     * Full token and config endpoint URLs; when empty, the fetch methods fall back to
     * DEFULT_SERVER plus the matching path.
     */
    public static String TOKEN_SERVERURL = "";
    public static String CONFIG_URL = "";
    /**
     * Device id set through setDeviceUUID; when it is empty, getDeviceUUID asks AppConfig instead.
     */
    private static String mUUID = null;
    /**
     * Written only through setConfig and only with true, so after the first successful config
     * fetch syncGetConfig returns null without a request for the rest of the process.
     */
    private static boolean mConfigUpdated = false;
    /**
     * True while shared preferences hold a pending "light_newlconf" server set; initConfig sets
     * it, getConfig applies that set, and setConfig clears it.
     */
    static boolean needChangeLConf = false;
    private boolean isInit = false;

    /**
     * Shared monitor for the token and config fetches, setConfig and syncRequest. Java monitors
     * are reentrant, so syncGetConfig can call syncGetToken while holding it.
     */
    final static Object mLock = new Object();
    /**
     * Last "jsapiPerSwitch" value from the config's runconf object, also persisted to shared
     * preferences.
     */
    private static int jsapiPerSwitchFlag = 0;
    /**
     * The constructor reads this path once, so a later change takes effect only through another
     * loadLightLicense call or an uncached getLightLicenseContent call.
     */
    private static String licensePath = "LIGHT_LICENSE"; // LIGHT_LICENSE存在的路径

    /**
     * Parsed license kept by loadLightLicense; it stays null when decryption or parsing failed.
     */
    private JSONObject lightLicenseContent = null;

    /**
     * The license is loaded first so that the non-empty cached server values read by initConfig
     * override the license values.
     */
    private LightRequestHelper() {
        loadLightLicense(GmuManager.getInstance().getContext());
        initConfig(GmuManager.getInstance().getContext());
    }

    public static void setLicensePath(String licensePath) {
        LightRequestHelper.licensePath = licensePath;
    }

    public static String getLicensePath() {
        return licensePath;
    }

    /**
     * Only the first call fetches the device id; later calls do nothing, even with a different
     * activity.
     */
    public void init(Activity activity) {
        if (!isInit) {
            AppConfig.getDeviceID(activity);
            isInit = true;
        }
    }

    public static void setDeviceUUID(String UUID) {
        mUUID = UUID;
    }

    /**
     * An explicit id from setDeviceUUID wins. This value is sent with config and token requests
     * and is stored with the token, so a change makes initConfig drop that token.
     */
    public static String getDeviceUUID() {
        if (!TextUtils.isEmpty(mUUID)) {
            return mUUID;
        } else {
            return AppConfig.getDeviceUUID();
        }
    }

    public static boolean isConfigUpdated() {

        return mConfigUpdated;
    }

    private static void setConfigUpdated(boolean configUpdated) {
        mConfigUpdated = configUpdated;
    }


    /**
     * Copies the license fields into the static server fields, and when "confUrl" is missing or
     * empty the config server falls back to the auth server. When the license cannot be read,
     * every field is reset to empty except mLicenseAppId, which keeps its earlier value.
     */
    public void loadLightLicense(Context context) {
        JSONObject lightLicense = LightRequestHelper.getLightLicense(getLicensePath(), context.getApplicationContext());
        lightLicenseContent = lightLicense;
        if (lightLicense != null) {
            LogUtils.d("HSLight", "LIGHT_LICENSE文件解密成功");
            mLicenseAppId = lightLicense.optString("appId", "");
            APP_KEY = lightLicense.optString("appKey", "");
            LIGHT_ID = lightLicense.optString("lightId", "");
            SERVER_DNS_GW = lightLicense.optString("gwUrl", "");
            SERVER_AUTH_GW = lightLicense.optString("authUrl", "");
            mH5HostSuffix = lightLicense.optString("h5HostSuffix", "");
            String confUrl = lightLicense.optString("confUrl", "");
            if (TextUtils.isEmpty(confUrl)) {
                SERVER_CONFIG_GW = SERVER_AUTH_GW;
            } else {
                SERVER_CONFIG_GW = confUrl;
            }
        } else {
            APP_KEY = "";
            LIGHT_ID = "";
            SERVER_DNS_GW = "";
            SERVER_AUTH_GW = "";
            SERVER_CONFIG_GW = "";
            mH5HostSuffix = "";
        }
    }

    /**
     * Without a cached license this decrypts the file again on every call and does not keep the
     * result.
     */
    public JSONObject getLightLicenseContent(Context context) {
        if (lightLicenseContent == null) {
            return LightRequestHelper.getLightLicense(getLicensePath(), context);
        } else {
            return lightLicenseContent;
        }
    }

    public String getH5HostSuffix() {
        return mH5HostSuffix;
    }


    /**
     * Lazily builds the single instance; the first call runs the license and cached-config
     * loading.
     */
    public static LightRequestHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LightRequestHelper();
        }
        return mInstance;
    }

    /**
     * 从缓存中根据flag取servername，如果为空，则用默认配置
     *
     * @param flag
     * @return
     */
    public static String getFlagServer(String flag) {
        String server = "";
        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {
                case LightRequestHelper.SERVER_FLAG_AUTH_GW:
                    server = SERVER_AUTH_GW;
                    break;
                case LightRequestHelper.SERVER_FLAG_GMUCONF_GW:
                    server = gwBeanMap.get(SERVER_FLAG_GMUCONF_GW).getServer()+gwBeanMap.get(SERVER_FLAG_GMUCONF_GW).getGsv();
                    break;
                case LightRequestHelper.SERVER_FLAG_DEPLOY_GW:
                    server = gwBeanMap.get(SERVER_FLAG_DEPLOY_GW).getServer()+ gwBeanMap.get(SERVER_FLAG_DEPLOY_GW).getGsv();
                    break;
                case LightRequestHelper.SERVER_FLAG_LOG_GW:
                    server = gwBeanMap.get(SERVER_FLAG_LOG_GW).getServer()+ gwBeanMap.get(SERVER_FLAG_LOG_GW).getGsv();
                    break;
                case LightRequestHelper.SERVER_FLAG_RPC_GW:
                    server = gwBeanMap.get(SERVER_FLAG_RPC_GW).getServer()+ gwBeanMap.get(SERVER_FLAG_RPC_GW).getGsv();
                    break;
                case LightRequestHelper.SERVER_FLAG_FLOW_GW:
                    server = gwBeanMap.get(SERVER_FLAG_FLOW_GW).getServer()+ gwBeanMap.get(SERVER_FLAG_FLOW_GW).getGsv();
                    break;
                case LightRequestHelper.SERVER_FLAG_MEDIA_GW:
                    if (!TextUtils.isEmpty(gwBeanMap.get(SERVER_FLAG_MEDIA_GW).getServer())) {
                        server = gwBeanMap.get(SERVER_FLAG_MEDIA_GW).getServer();
                    } else {
                        server = DEFULT_FS_API_SERVER;
                    }
                    break;
            }
            if (TextUtils.isEmpty(server)) {
                server = DEFULT_SERVER;
            }
        }
        return server;
    }

    /**
     * 同步请求token
     *
     * @param grantType    token的类别
     * @param taskCallback token获取之后的回调
     */
    public static void getToken(final String grantType, final LightRequestCallback taskCallback) {
		// Holding mLock makes this wait for any running token or config fetch. A token that is
		// still valid for more than an hour gives the callback null without a request. Otherwise
		// only platform and grantType are posted to the token endpoint through requestUnCheck,
		// with an empty server flag.
		synchronized (mLock) {
            if (checkTokenValid() == 0) {
                taskCallback.onResult(null);
                return;
            }
            URL url = null;
            JSONObject params = new JSONObject();
            try {
                params.put("platform", "android");
                params.put("grantType", grantType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!TextUtils.isEmpty(TOKEN_SERVERURL)) {
                    url = new URL(TOKEN_SERVERURL);
                } else {
                    url = new URL(DEFULT_SERVER + API_DEFULT_GET_TOKEN);
                }
                LightRequestHelper.getInstance().requestUnCheck(url, "", params, taskCallback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A bad token URL gives the callback an object with err_no "-1" and the exception
                // message.
                JSONObject errorInfo = new JSONObject();

                try {
                    errorInfo.put("err_no", "-1");
                    errorInfo.put("err_info", e.getMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    taskCallback.onResult(null);
                }
                taskCallback.onResult(errorInfo);
            }
        }
    }

    /**
     * 同步获取config
     */
    public void getConfig() {
        // Applies a pending lconf server set when it passes validation, and then fetches the
        // config synchronously if it has not been fetched yet.
        synchronized (LightRequestHelper.mLock) {
            if (needChangeLConf) {
                String lconfJson = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
                Gson gson = new Gson();
                LConfigInfo lConfigInfo = gson.fromJson(lconfJson, LConfigInfo.class);
                // A pending set is used only when its auth, config and gateway URLs are all
                // non-empty; otherwise the config is fetched from the current servers.
                if (lConfigInfo != null && !TextUtils.isEmpty(lConfigInfo.getAuthUrl()) && !TextUtils.isEmpty(lConfigInfo.getConfUrl()) && !TextUtils.isEmpty(lConfigInfo.getGwUrl())) {
                    LightRequestHelper.SERVER_DNS_GW = lConfigInfo.getGwUrl();
                    LightRequestHelper.SERVER_CONFIG_GW = lConfigInfo.getConfUrl();
                    LightRequestHelper.SERVER_AUTH_GW = lConfigInfo.getAuthUrl();

                    //预拉取授权域名地址的dns
                    if (GmuManager.getInstance().getRpcManager() != null) {
                        // DNS for the new auth host is preloaded, and so is the config host when
                        // it differs, before any request reaches them.
                        Uri authUri = Uri.parse(SERVER_AUTH_GW);
                        if (authUri != null) {
                            GmuManager.getInstance().getRpcManager().preLoadDns(authUri.getHost());

                            if (!SERVER_AUTH_GW.equals(SERVER_CONFIG_GW)) {
                                Uri configUri = Uri.parse(SERVER_CONFIG_GW);
                                if (configUri != null) {
                                    GmuManager.getInstance().getRpcManager().preLoadDns(configUri.getHost());
                                }
                            }
                        }
                    }

                    SERVER_DNS_GW = lConfigInfo.getGwUrl();
                    CONFIG_URL = lConfigInfo.getConfUrl() + API_DEFULT_GET_CONFIG;
                    TOKEN_SERVERURL = lConfigInfo.getAuthUrl() + API_DEFULT_GET_TOKEN;
                    mH5HostSuffix = lConfigInfo.getH5HostSuffix();
                    // Clearing the token makes checkTokenValid return 2, so syncGetConfig first
                    // fetches a new token from the new auth server before asking the new config
                    // server.
                    LIGHT_TOKEN = null;
                    LIGHT_TOKEN_EXPIRE = 0;
                    // A response with "data" means the new servers answered, so the pending set is
                    // cleared. Otherwise initConfig restores the non-empty cached server values
                    // and the fetch is retried against them.
                    JSONObject object = syncGetConfig();
                    if (object != null && object.has("data")) {
                        SharedPreferencesManager.setPreferenceValue("light_newlconf", "");
                    } else {
                        initConfig(HybridCore.getInstance().getContext());
                        syncGetConfig();
                    }
                } else {
                    if (!isConfigUpdated()) {
                        syncGetConfig();
                    }
                }
            }
            // Runs even after the lconf branch; it costs nothing when the config is already
            // updated, because syncGetConfig then returns null at once.
            if (!isConfigUpdated()) {
                syncGetConfig();
            }
        }

    }

    /**
     * 异步获取config
     *
     * @param taskCallback
     */
    public void getConfig(final LightRequestCallback taskCallback) {
        // Does the same work as getConfig() on a new thread and calls the callback while still
        // holding mLock. The callback receives null when the config was already fetched, and the
        // fetch response otherwise; after a failed switch it gets the retry's response. Unlike the
        // synchronous form, it leaves clearing the pending lconf to setConfig.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (LightRequestHelper.mLock) {
                    if (needChangeLConf) {
                        String lconfJson = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
                        Gson gson = new Gson();
                        LConfigInfo lConfigInfo = gson.fromJson(lconfJson, LConfigInfo.class);
                        if (lConfigInfo != null && !TextUtils.isEmpty(lConfigInfo.getAuthUrl()) && !TextUtils.isEmpty(lConfigInfo.getConfUrl()) && !TextUtils.isEmpty(lConfigInfo.getGwUrl())) {
                            LightRequestHelper.SERVER_DNS_GW = lConfigInfo.getGwUrl();
                            LightRequestHelper.SERVER_CONFIG_GW = lConfigInfo.getConfUrl();
                            LightRequestHelper.SERVER_AUTH_GW = lConfigInfo.getAuthUrl();

                            //预拉取授权域名地址的dns
                            if (GmuManager.getInstance().getRpcManager() != null) {
                                Uri authUri = Uri.parse(SERVER_AUTH_GW);
                                if (authUri != null) {
                                    GmuManager.getInstance().getRpcManager().preLoadDns(authUri.getHost());
                                    if (!SERVER_AUTH_GW.equals(SERVER_CONFIG_GW)) {
                                        Uri configUri = Uri.parse(SERVER_CONFIG_GW);
                                        if (configUri != null) {
                                            GmuManager.getInstance().getRpcManager().preLoadDns(configUri.getHost());
                                        }
                                    }
                                }
                            }

                            // The endpoint URLs are built from the server fields set just above,
                            // which now hold the pending set's values.
                            CONFIG_URL = SERVER_CONFIG_GW + API_DEFULT_GET_CONFIG;
                            TOKEN_SERVERURL = SERVER_AUTH_GW + API_DEFULT_GET_TOKEN;
                            mH5HostSuffix = lConfigInfo.getH5HostSuffix();
                            LIGHT_TOKEN = null;
                            LIGHT_TOKEN_EXPIRE = 0;
                            JSONObject object = syncGetConfig();
                            // Success here needs a "data" object, a stricter test than the
                            // has("data") check in the synchronous form.
                            if (object != null && object.optJSONObject("data") != null) {
                                taskCallback.onResult(object);
                            } else {
                                initConfig(HybridCore.getInstance().getContext());
                                taskCallback.onResult(syncGetConfig());
                            }
                        } else {
                            if (!isConfigUpdated()) {
                                taskCallback.onResult(syncGetConfig());
                            } else {
                                taskCallback.onResult(null);
                            }
                        }
                    } else {
                        if (!isConfigUpdated()) {
                            taskCallback.onResult(syncGetConfig());
                        } else {
                            taskCallback.onResult(null);
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 同步获取config
     *
     * @return config信息
     */
    public JSONObject syncGetConfig() {
        // Returns null when the config is already fetched, when a needed token fetch fails, or
        // when there is no RPC manager. Otherwise it returns the raw response, whose "data" object
        // is passed to setConfig.
        synchronized (mLock) {
            if (isConfigUpdated()) {
                return null;
            }
            URL url = null;
            JSONObject params = new JSONObject();
            try {
                // The config request names the app, its version and the device; getSignatureUrl
                // builds the config endpoint's app_key from the same three values.
                params.put("appId", AppConfig.getAppId());
                params.put("platform", "android");
                params.put("appVersion", AppConfig.getAppVersionNumber());
                params.put("udid", getDeviceUUID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!TextUtils.isEmpty(CONFIG_URL)) {
                    url = new URL(CONFIG_URL);
                } else {
                    url = new URL(DEFULT_SERVER + API_DEFULT_GET_CONFIG);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Code 2 (no token) asks for a new token with an empty grant type, and code 1
            // (expiring within the hour) asks for a refresh_token. A reply without a "data" object
            // ends the fetch with null.
            if (checkTokenValid() == 2) {
                JSONObject jsonObjectToken = getInstance().syncGetToken("");
                if (jsonObjectToken == null || jsonObjectToken.optJSONObject("data") == null) {
                    return null;
                }
            } else if (checkTokenValid() == 1) {
                JSONObject jsonObjectToken = getInstance().syncGetToken("refresh_token");
                if (jsonObjectToken == null || jsonObjectToken.optJSONObject("data") == null) {
                    return null;
                }
            }
            JSONObject jsonObject = null;
            if (GmuManager.getInstance().getRpcManager() != null) {
                jsonObject = GmuManager.getInstance().getRpcManager().syncRequest4TokenAndConfig(url, null, params);
            }
            // Only a response carrying "data" updates the config; a failed fetch leaves
            // isConfigUpdated false, so the next call tries again.
            if (jsonObject != null && jsonObject.has("data")) {
                setConfig(jsonObject.optJSONObject("data"));
            }
            return jsonObject;
        }
    }


    /**
     * 直接发起请求
     *
     * @param serverFlag   服务器标志
     * @param gsv          gsv
     * @param params       请求参数
     * @param taskCallback 请求之后回调
     */
    public void request(String serverFlag, String gsv, JSONObject params, final LightRequestCallback taskCallback) {
        // Sends a POST to a gateway. The params are copied through a JSON round trip so that later
        // changes by the caller do not reach the request. A missing config is fetched first, a
        // token is fetched or refreshed on a new thread as needed, and the URL from getGSVUrl is
        // then posted through requestUnCheck.
        JSONObject jsonParams = params;
        if (params == null) {
            jsonParams = new JSONObject();
        }
        try {
            final JSONObject sParams = new JSONObject(jsonParams.toString());
            if (!isConfigUpdated()) {
                getConfig(new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        // If the config still could not be fetched, the caller gets null and
                        // nothing is sent.
                        if (isConfigUpdated()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed token fetch hands the token response, possibly
                                    // null, to the callback. A gateway without a server makes
                                    // getGSVUrl throw, and that also ends in the callback.
                                    if (checkTokenValid() == 2) {
                                        final JSONObject object = getInstance().syncGetToken("");
                                        if (object != null && object.optJSONObject("data") != null) {
                                            try {
                                                requestUnCheck(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                            } catch (MalformedURLException e) {
                                                taskCallback.onResult(object);
                                            }
                                        } else {
                                            taskCallback.onResult(object);
                                        }
                                    } else if (checkTokenValid() == 1) {
                                        final JSONObject object = getInstance().syncGetToken("refresh_token");
                                        if (object != null && object.optJSONObject("data") != null) {
                                            try {
                                                requestUnCheck(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                            } catch (MalformedURLException e) {
                                                taskCallback.onResult(object);
                                            }
                                        } else {
                                            taskCallback.onResult(object);
                                        }
                                    } else {
                                        try {
                                            requestUnCheck(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                        } catch (MalformedURLException e) {
                                            taskCallback.onResult(null);
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            taskCallback.onResult(null);
                        }
                    }
                });
            } else {
                // Token fetches block, so they run on a new thread even when the config is ready.
                if (checkTokenValid() == 2) {
                    // token为空则调用getToken获取token，刷新token则调用getToken类别为refresh_token
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("");
                            if (object != null && object.optJSONObject("data") != null) {
                                try {
                                    requestUnCheck(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                } catch (MalformedURLException e) {
                                    taskCallback.onResult(object);
                                }
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else if (checkTokenValid() == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("refresh_token");
                            if (object != null && object.optJSONObject("data") != null) {
                                try {
                                    requestUnCheck(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                } catch (MalformedURLException e) {
                                    taskCallback.onResult(object);
                                }
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else {
                    // With a usable token the post starts on the caller's thread, with no extra
                    // thread.
                    try {
                        requestUnCheck(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                    } catch (MalformedURLException e) {
                        taskCallback.onResult(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            taskCallback.onResult(null);
        }

    }

    /**
     * 校验token的过期时间
     *
     * @return 0:success 1:need refreshtoken 2:need gettoken
     */
    public static int checkTokenValid() {
        // Returns 2 when there is no token, 1 when it expires within one hour, and 0 otherwise. An
        // expiry 30 minutes from now gives 1 and one 2 hours away gives 0. Once a token exists, an
        // expiry of 0 always gives 1.
        if (TextUtils.isEmpty(LIGHT_TOKEN)) {
            LogUtils.i(Tag, "checkTokenValid:2");
            return 2;
        } else if (LIGHT_TOKEN_EXPIRE <= System.currentTimeMillis() + 60 * 60
                * 1000) {
            LogUtils.i(Tag, "checkTokenValid:1");
            return 1;
        }
        LogUtils.i(Tag, "checkTokenValid:0");
        return 0;

    }

    /**
     * Applies a fetched config. It first saves the current server URLs and H5 suffix and marks the
     * config as updated, then handles "lconf", "asgw", "h5list" and "runconf"; a null config
     * changes nothing.
     */
    public static void setConfig(JSONObject config) {
        synchronized (mLock) {
            if (config != null) {
                SharedPreferencesManager.setPreferenceValue("light_newlconf", "");
                SharedPreferencesManager.setPreferenceValue("light_dnsgw_server", SERVER_DNS_GW);
                SharedPreferencesManager.setPreferenceValue("light_authgw_server", SERVER_AUTH_GW);
                SharedPreferencesManager.setPreferenceValue("light_configgw_server", SERVER_CONFIG_GW);
                SharedPreferencesManager.setPreferenceValue("light_h5_host_suffix", mH5HostSuffix);
                setConfigUpdated(true);

                needChangeLConf = false;
                // A new server set in "lconf" is not applied now, except that its gateway URL
                // fills an empty SERVER_DNS_GW. When all four values are non-empty and any of them
                // differs from the current one, the set is stored as "light_newlconf" for the next
                // initConfig and getConfig to switch to.
                JSONObject lconf = config.optJSONObject("lconf");
                if (lconf != null) {
                    LConfigInfo info = new LConfigInfo();
                    info.setGwUrl(lconf.optString("gwUrl"));
                    if (TextUtils.isEmpty(SERVER_DNS_GW)&&!TextUtils.isEmpty(info.getGwUrl())) {
                        SERVER_DNS_GW = info.getGwUrl();
                        SharedPreferencesManager.setPreferenceValue("light_dnsgw_server", SERVER_DNS_GW);
                    }
                    info.setAuthUrl(lconf.optString("authUrl"));
                    info.setConfUrl(lconf.optString("confUrl"));
                    info.setH5HostSuffix(lconf.optString("h5HostSuffix"));
                    if (!TextUtils.isEmpty(info.getAuthUrl()) && !TextUtils.isEmpty(info.getConfUrl()) && !TextUtils.isEmpty(info.getGwUrl()) && !TextUtils.isEmpty(info.getH5HostSuffix())) {
                        // This comparison runs after the gateway URL may have been adopted above,
                        // so when SERVER_DNS_GW was empty a new gateway URL alone does not record
                        // a pending set.
                        if (!info.getAuthUrl().equals(SERVER_AUTH_GW) || !info.getConfUrl().equals(SERVER_CONFIG_GW) || !info.getGwUrl().equals(SERVER_DNS_GW) || !info.getH5HostSuffix().equals(mH5HostSuffix)) {
                            Gson gson = new Gson();
                            SharedPreferencesManager.setPreferenceValue("light_newlconf", gson.toJson(info));
                        }
                    }
                }
                // A present "asgw" replaces the whole gateway map. Each of the six gateways gets a
                // bean even when its object is absent, so afterwards those six flags have non-null
                // entries. Crash gateway settings go only to shared preferences, with the server
                // joined to a fixed upload path.
                JSONObject asgw = config.optJSONObject("asgw");
                if (asgw != null) {
                    gwBeanMap.clear();
                    JSONObject crashgw = asgw.optJSONObject("crashgw");
                    if (crashgw != null) {
                        String androidKey = crashgw.optString("androidkey");
                        String crash_server = crashgw.optString("server");
                        SharedPreferencesManager.setPreferenceValue("light_ubasKey", androidKey);
                        SharedPreferencesManager.setPreferenceValue("ubasserver", crash_server + "/logstorage/request/handleWithValid.hsn");
                    }
                    JSONObject gmuconfgw = asgw.optJSONObject("gmuconfgw");
                    GwBean gmuConfGwBean = parseGwBeanFromJsonObject(gmuconfgw);
                    gwBeanMap.put("gmuconfgw", gmuConfGwBean);

                    JSONObject deploygw = asgw.optJSONObject("deploygw");
                    GwBean deployGwBean = parseGwBeanFromJsonObject(deploygw);
                    gwBeanMap.put("deploygw", deployGwBean);

                    JSONObject loggw = asgw.optJSONObject("loggw");
                    GwBean logGwBean = parseGwBeanFromJsonObject(loggw);
                    gwBeanMap.put("loggw", logGwBean);

                    JSONObject mgw = asgw.optJSONObject("mgw");
                    GwBean mgwGwBean = parseGwBeanFromJsonObject(mgw);
                    gwBeanMap.put("mgw", mgwGwBean);


                    JSONObject flowgw = asgw.optJSONObject("flowgw");
                    GwBean flowGwBean = parseGwBeanFromJsonObject(flowgw);
                    gwBeanMap.put("flowgw", flowGwBean);

                    JSONObject mediagw = asgw.optJSONObject("mediagw");
                    GwBean mediaGwBean = parseGwBeanFromJsonObject(mediagw);
                    gwBeanMap.put("mediagw", mediaGwBean);

                    // The RPC manager is reset after the map changes, and the map is cached as
                    // JSON for initConfig to restore.
                    if (GmuManager.getInstance().getRpcManager() != null) {
                        GmuManager.getInstance().getRpcManager().resetConfig();
                    }

                    Gson gson = new Gson();
                    String writeStr = gson.toJson(gwBeanMap);
                    SharedPreferencesManager.setPreferenceValue("light_gwserver_map", writeStr);
                }

                // There are three outcomes. A "h5list" array becomes the whitelist; a "h5list" key
                // that is not an array gives an empty list, which rejects every domain; no key
                // gives null, which allows every domain. If reading an element fails, the later
                // slots stay null.
                String[] domainList = null;
                if (config.has("h5list")) {
                    JSONArray h5ListJsonArray = config.optJSONArray("h5list");
                    if (h5ListJsonArray != null) {
                        domainList = new String[h5ListJsonArray.length()];
                        try {
                            for (int i = 0; i < h5ListJsonArray.length(); i++) {
                                domainList[i] = h5ListJsonArray.getString(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        domainList = new String[0];
                    }
                }
                if (domainList != null) {
                    H5_DOMAIN_WHITE_LIST = Arrays.asList(domainList);
                } else {
                    H5_DOMAIN_WHITE_LIST = null;
                }

                // The domain array is persisted, null included, under the key that initConfig
                // reads back.
                new SharedPreferencesManager(HybridCore.getInstance().getContext()).saveSharePreferStringArray(
                        "light_h5_domain_whitelist", domainList);

                // A runconf without "jsapiPerSwitch" stores 0.
                JSONObject runconf = config.optJSONObject("runconf");
                if (runconf != null) {
                    jsapiPerSwitchFlag = runconf.optInt("jsapiPerSwitch", 0);
                    SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", jsapiPerSwitchFlag);
                }
            }
        }
    }

    /**
     * Builds a gateway bean from one "asgw" entry, and a null entry gives an empty bean. Scheme
     * and host come from parsing the server URL, and the host's DNS is preloaded. A parse failure
     * is logged, and the bean is still returned with its server, secret and gsv set.
     */
    private static GwBean parseGwBeanFromJsonObject(JSONObject jsonObject) {
        GwBean gwBean = new GwBean();
        if (jsonObject != null) {
            String server = jsonObject.optString("server");
            String appsecret = jsonObject.optString("appsecret");
            String gsv = jsonObject.optString("gsv");
            gwBean.setServer(server);
            gwBean.setAppsecret(appsecret);
            gwBean.setGsv(gsv);
            try {
                Uri uri = Uri.parse(server);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                gwBean.setScheme(scheme);
                gwBean.setHost(host);
                //预拉取dns
                if (GmuManager.getInstance().getRpcManager() != null) {
                    GmuManager.getInstance().getRpcManager().preLoadDns(host);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gwBean;
    }

    /**
     * Decrypts and stores the token from a token response's "data" object, then persists it with
     * its expiry, the app version and the device id. A config without "token" changes nothing.
     */
    public static void setTokenConfig(JSONObject config) {
        if (config != null && config.has("token")) {
            String token = config.optString("token");
            int appkeyLength = APP_KEY.length();
            String tokenEncryptionKey = APP_KEY;
            // The decryption key is APP_KEY cut or padded with '0' characters to length 16. A
            // 20-character key keeps its first 16 characters. A 10-character key gains six zeros,
            // because the padding string's substring from index 10 is 6 characters long.
            if (appkeyLength >= 16) {
                tokenEncryptionKey = tokenEncryptionKey.substring(0, 16);
            } else {
                tokenEncryptionKey = tokenEncryptionKey + "0000000000000000"
                        .substring(appkeyLength);
            }
            LIGHT_TOKEN = EncryptUtils.decrypt(token, tokenEncryptionKey);

            LogUtils.i(Tag, "setConfig: LIGHT_TOKEN updated");
            // 保存过期时间
            int expireIn = config.optInt("expireIn", 0);
            // expireIn is in seconds, so 7200 gives an expiry 7,200,000 ms from now. A missing
            // expireIn gives an expiry of now, so checkTokenValid returns 1 on its next call.
            LIGHT_TOKEN_EXPIRE = System.currentTimeMillis() + expireIn * 1000L;
            SharedPreferencesManager.setPreferenceValue("light_token", LIGHT_TOKEN);
            SharedPreferencesManager.setPreferenceValue("light_token_expire", LIGHT_TOKEN_EXPIRE);
            // initConfig compares these two saved values with the current ones and drops the saved
            // token when either has changed.
            SharedPreferencesManager.setPreferenceValue("light_token_appversion", BaseTool.getAppVersionNumber(HybridCore.getInstance().getContext()));
            SharedPreferencesManager.setPreferenceValue("light_token_uuid", getDeviceUUID());
        }
    }


    /**
     * Six empty beans keep gateway lookups non-null before any config has been cached; crashgw is
     * not among them.
     */
    private static void initGwBeanMap() {
        gwBeanMap.clear();
        gwBeanMap.put("loggw", new GwBean());
        gwBeanMap.put("deploygw", new GwBean());
        gwBeanMap.put("gmuconfgw", new GwBean());
        gwBeanMap.put("flowgw", new GwBean());
        gwBeanMap.put("mediagw", new GwBean());
        gwBeanMap.put("mgw", new GwBean());
    }

    /**
     * Restores the state saved by setConfig and setTokenConfig. Non-empty cached servers override
     * the license values, the endpoint URLs are rebuilt, the gateway map and whitelist are
     * reloaded, and a pending lconf raises needChangeLConf. It is called from the constructor and
     * from getConfig when switching servers fails.
     */
    static void initConfig(Context context) {
        LIGHT_TOKEN = SharedPreferencesManager.getStringPreferenceSaveValue("light_token");
        LIGHT_TOKEN_EXPIRE = SharedPreferencesManager.getLongPreferenceSaveValue("light_token_expire");
        String currentAppVersion = BaseTool.getAppVersionNumber(HybridCore.getInstance().getContext());

        String cacheAppVersion = SharedPreferencesManager.getStringPreferenceSaveValue("light_token_appversion");
        String cacheUUID = SharedPreferencesManager.getStringPreferenceSaveValue("light_token_uuid");

        // A saved token is dropped when the app version or device id differs from the values
        // stored with it, for example after an app update.
        if (!TextUtils.isEmpty(LIGHT_TOKEN) && (!cacheAppVersion.equals(currentAppVersion) || !cacheUUID.equals(LightRequestHelper.getDeviceUUID()))) {
            LIGHT_TOKEN = "";
            SharedPreferencesManager.setPreferenceValue("light_token", "");
        }
        String dnsgwServer = SharedPreferencesManager.getStringPreferenceSaveValue("light_dnsgw_server");
        String authgwServer = SharedPreferencesManager.getStringPreferenceSaveValue("light_authgw_server");
        String configgwServer = SharedPreferencesManager.getStringPreferenceSaveValue("light_configgw_server");
        String h5Host = SharedPreferencesManager.getStringPreferenceSaveValue("light_h5_host_suffix");
        if (!TextUtils.isEmpty(dnsgwServer)) {
            SERVER_DNS_GW = dnsgwServer;
        }
        if (!TextUtils.isEmpty(authgwServer)) {
            SERVER_AUTH_GW = authgwServer;
        }
        if (!TextUtils.isEmpty(configgwServer)) {
            SERVER_CONFIG_GW = configgwServer;
        }
        if (!TextUtils.isEmpty(h5Host)) {
            mH5HostSuffix = h5Host;
        }
        // An endpoint whose server is still empty after the overrides falls back to DEFULT_SERVER.
        if (!TextUtils.isEmpty(SERVER_AUTH_GW)) {
            TOKEN_SERVERURL = SERVER_AUTH_GW + API_DEFULT_GET_TOKEN;
        } else {
            TOKEN_SERVERURL = DEFULT_SERVER + API_DEFULT_GET_TOKEN;
        }
        if (!TextUtils.isEmpty(SERVER_CONFIG_GW)) {
            CONFIG_URL = SERVER_CONFIG_GW + API_DEFULT_GET_CONFIG;
        } else {
            CONFIG_URL = DEFULT_SERVER + API_DEFULT_GET_CONFIG;
        }

        // The cached map replaces the defaults wholesale, so after a successful restore only the
        // keys saved by setConfig remain.
        initGwBeanMap();
        String gwServerMap = SharedPreferencesManager.getStringPreferenceSaveValue("light_gwserver_map");
        if (!TextUtils.isEmpty(gwServerMap)) {
            Gson gson = new Gson();
            Type dataType = new TypeToken<Map<String, GwBean>>() {
            }.getType();
            Map<String, GwBean> stringGwBeanMap = gson.fromJson(gwServerMap, dataType);
            if (stringGwBeanMap != null) {
                gwBeanMap.clear();
                gwBeanMap.putAll(stringGwBeanMap);
            }
        }
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        String[] domainList = sharedPreferencesManager.getSharedPreferStringArray("light_h5_domain_whitelist");
        if (domainList != null) {
            H5_DOMAIN_WHITE_LIST = Arrays.asList(domainList);
        } else {
            H5_DOMAIN_WHITE_LIST = null;
        }
        // Only the H5 suffix is taken from the pending set here, and getConfig switches the
        // servers once needChangeLConf is true. The suffix needs non-empty auth and config URLs,
        // while getConfig also requires the gateway URL.
        String lconfJson = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
        if (!TextUtils.isEmpty(lconfJson)) {
            needChangeLConf = true;
            Gson gson = new Gson();
            LConfigInfo lConfigInfo = gson.fromJson(lconfJson, LConfigInfo.class);
            if (lConfigInfo != null && !TextUtils.isEmpty(lConfigInfo.getAuthUrl()) && !TextUtils.isEmpty(lConfigInfo.getConfUrl())) {
                mH5HostSuffix = lConfigInfo.getH5HostSuffix();
            }
        }

        //直接预拉取dns地址的dns
        if (!TextUtils.isEmpty(SERVER_DNS_GW) && !TextUtils.isEmpty(SERVER_AUTH_GW)) {
            // The DNS preload for the auth host, plus the config host when it differs, runs only
            // when both the DNS and auth servers are known.
            if (GmuManager.getInstance().getRpcManager() != null) {
                Uri authUri = Uri.parse(SERVER_AUTH_GW);
                if (authUri != null) {
                    GmuManager.getInstance().getRpcManager().preLoadDns(authUri.getHost());

                    if (!TextUtils.isEmpty(SERVER_CONFIG_GW) && !SERVER_CONFIG_GW.equals(SERVER_AUTH_GW)) {
                        Uri configUri = Uri.parse(SERVER_CONFIG_GW);
                        if (configUri != null) {
                            GmuManager.getInstance().getRpcManager().preLoadDns(configUri.getHost());
                        }
                    }
                }
            }
        }
    }


    /**
     * Decrypts the file at path with EncryptUtils.decryptAES and parses it as JSON. Any failure is
     * logged and yields null, which loadLightLicense treats as no license.
     */
    public static JSONObject getLightLicense(String path, Context context) {
        JSONObject jsonObject = null;
        try {
            LogUtils.d("HSLight", "读取的LIGHT_LICENSE路径:" + path);
            String content = EncryptUtils.decryptAES(path, context);
            JSONObject licenseObject = new JSONObject(content);
            jsonObject = licenseObject;
        } catch (Exception e) {
            LogUtils.e("HSLight", e.getMessage());
        }

        if (jsonObject == null) {
            LogUtils.e("HSLight", "LIGHT_LICENSE文件解析失败!");
        }
        return jsonObject;
    }

    /**
     * Posts and then checks the reply. A reply whose "data" object does not carry the
     * invalid-token err_no goes straight to the callback. Any other reply zeroes the token expiry.
     * For an invalid token, the token is refreshed and the request is retried once synchronously;
     * in every other case the original reply, possibly null, is passed on.
     */
    final void requestUnCheck(URL url, final String serverFlag, JSONObject params, final LightRequestCallback taskCallback) {
        post(url, serverFlag, params, new LightRequestCallback() {
            @Override
            public void onResult(JSONObject result) {
                JSONObject resultJson = result;

                if (!(resultJson == null || resultJson.optJSONObject("data") == null)) {
                    JSONObject data = resultJson.optJSONObject("data");
                    if (!(data == null || data.has("err_no") && data.optString("err_no").equals(GmuConstant.ERROR_CODE_INVALID_TOKEN))) {
                        if (taskCallback != null) {
                            taskCallback.onResult(resultJson);
                        }
                        return;
                    }
                }
                // Zeroing the expiry makes the next checkTokenValid return 1, or 2 when there is
                // no token, so a token fetch runs before later requests.
                LIGHT_TOKEN_EXPIRE = 0;
                String error_no = GmuConstant.ERROR_CODE_SUCC;
                //如果token过期，则刷新token
                if (resultJson == null || resultJson.optJSONObject("data") == null) {
                    error_no = GmuConstant.ERROR_CODE_NET_REQUEST_ERROR;
                } else {
                    JSONObject data = resultJson.optJSONObject("data");
                    if (data.has("err_no")) {
                        error_no = data.optString("err_no");
                    }
                }
                // Only two codes reach this point: the invalid-token code, or the network error
                // code for a missing reply or missing "data".
                if (error_no.equals(GmuConstant.ERROR_CODE_INVALID_TOKEN)) {
                    final JSONObject jsonObjectToken = getInstance().syncGetToken("refresh_token");
                    if (jsonObjectToken != null && jsonObjectToken.optJSONObject("data") != null) {
                        try {
                            // The retry uses syncRequest, a direct signed HttpURLConnection POST
                            // rather than the RPC manager. If its GMU_RESPONSE_RESULT object still
                            // reports an invalid token, the expiry is zeroed again, but the result
                            // is still delivered.
                            final JSONObject jsonObject = getInstance().syncRequest(new URL(url.toString()), serverFlag, null, params);
                            if (jsonObject != null && jsonObject.has(GmuConstant.GMU_RESPONSE_RESULT) && jsonObject.optJSONObject(GmuConstant.GMU_RESPONSE_RESULT) != null && jsonObject.optJSONObject(GmuConstant.GMU_RESPONSE_RESULT).has("err_no") && jsonObject.optJSONObject(GmuConstant.GMU_RESPONSE_RESULT).optString("err_no").equals(GmuConstant.ERROR_CODE_INVALID_TOKEN)) {
                                LIGHT_TOKEN_EXPIRE = 0;
                            }
                            if (taskCallback != null) {
                                taskCallback.onResult(jsonObject);
                            }
                        } catch (MalformedURLException e) {
                            taskCallback.onResult(jsonObjectToken);
                        }
                    } else {
                        taskCallback.onResult(jsonObjectToken);
                    }
                } else {
                    if (taskCallback != null) {
                        taskCallback.onResult(resultJson);
                    }
                }
            }
        });
    }

    /**
     * GET counterpart of requestUnCheck with a stricter check: any err_no other than the success
     * code takes the failure path and zeroes the token expiry. Only the invalid-token code
     * triggers a refresh and one synchronous retry, and syncRequest sends that retry as a POST.
     */
    final void getWithCheck(URL url, final String serverFlag, JSONObject params, final LightRequestCallback taskCallback) {
        get(url, serverFlag, params, new LightRequestCallback() {
            @Override
            public void onResult(JSONObject result) {
                JSONObject resultJson = result;

                if (!(resultJson == null || resultJson.optJSONObject("data") == null)) {
                    JSONObject data = resultJson.optJSONObject("data");
                    if (!(data == null || data.has("err_no") && !data.optString("err_no").equals(GmuConstant.ERROR_CODE_SUCC))) {
                        if (taskCallback != null) {
                            taskCallback.onResult(resultJson);
                        }
                        return;
                    }
                }
                LIGHT_TOKEN_EXPIRE = 0;
                String error_no = GmuConstant.ERROR_CODE_SUCC;
                //如果token过期，则刷新token
                if (resultJson == null || resultJson.optJSONObject("data") == null) {
                    error_no = GmuConstant.ERROR_CODE_NET_REQUEST_ERROR;
                } else {
                    JSONObject data = resultJson.optJSONObject("data");
                    if (data.has("err_no")) {
                        error_no = data.optString("err_no");
                    }
                }
                if (error_no.equals(GmuConstant.ERROR_CODE_INVALID_TOKEN)) {
                    final JSONObject jsonObjectToken = getInstance().syncGetToken("refresh_token");
                    if (jsonObjectToken != null && jsonObjectToken.optJSONObject("data") != null) {
                        try {
                            final JSONObject jsonObject = getInstance().syncRequest(new URL(url.toString()), serverFlag, null, params);
                            if (jsonObject != null && jsonObject.optJSONObject("data") != null && jsonObject.optJSONObject("data").has("err_no") && jsonObject.optJSONObject("data").optString("err_no").equals(GmuConstant.ERROR_CODE_INVALID_TOKEN)) {
                                LIGHT_TOKEN_EXPIRE = 0;
                            }
                            if (taskCallback != null) {
                                taskCallback.onResult(jsonObject);
                            }
                        } catch (MalformedURLException e) {
                            taskCallback.onResult(jsonObjectToken);
                        }
                    } else {
                        taskCallback.onResult(jsonObjectToken);
                    }
                } else {
                    if (taskCallback != null) {
                        taskCallback.onResult(resultJson);
                    }
                }
            }
        });
    }

    /**
     * With no RPC manager nothing is sent and the callback is not called.
     */
    final void post(URL url, final String serverFlag, JSONObject params, LightRequestCallback taskCallback) {
        if (GmuManager.getInstance().getRpcManager() != null) {
            GmuManager.getInstance().getRpcManager().rpcPost(url, serverFlag, params, taskCallback);
        }
    }

    /**
     * Blocking signed POST used for retries. A null URL yields an error object with err_no "-1",
     * and an empty one yields null. Other failures yield an object with "error_no" and
     * "error_info": an HTTP status other than 200 gives its code and message, and an exception, a
     * null signed URL included, gives -1 and its message.
     */
    private JSONObject syncRequest(URL url, String gwName, Map<String, String> reqMap, JSONObject requestParams) {
        JSONObject jsonObject = null;
        synchronized (mLock) {
            if (url == null) {
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("err_no", "-1");
                    jsonObject.put("err_info", "url is null!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject;
            }
            if (TextUtils.isEmpty(url.toString())) {
                return null;
            }
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                String signUrl = getSignatureUrl("POST", url.toString(), gwName, requestParams);
                // A token request is skipped, returning null, when the token is already valid.
                if (checkTokenValid() == 0 && url.toString().contains(API_DEFULT_GET_TOKEN)) {
                    return null;
                }
                URL requestUrl = new URL(signUrl);
                conn = (HttpURLConnection) requestUrl.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // Both timeouts are 3000 ms, so a slow server ends in the exception branch.
                conn.setReadTimeout(3000);
                conn.setConnectTimeout(3000);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestProperty("charset", "UTF-8");


                // Extra headers from reqMap are set before connect, because HttpURLConnection
                // refuses new request properties once connected.
                if (reqMap != null && reqMap.size() > 0) {
                    for (Map.Entry<String, String> reqEntry : reqMap.entrySet()) {
                        conn.setRequestProperty(reqEntry.getKey(),
                                reqEntry.getValue());
                    }
                }
                conn.connect();

                if (requestParams != null) {
                    PrintWriter pw = new PrintWriter(conn.getOutputStream());
                    String postContent = new String(requestParams.toString().getBytes(), "UTF-8");
                    pw.write(postContent);
                    pw.flush();
                    pw.close();
                }
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    // Lines are joined without separators before parsing, which does not change
                    // the meaning of the JSON.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,
                            "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    jsonObject = new JSONObject(sb.toString());
                } else {
                    jsonObject = new JSONObject();
                    jsonObject.put("error_no", conn.getResponseCode());
                    jsonObject.put("error_info", conn.getResponseMessage());
                }

            } catch (Exception e) {
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("error_no", -1);
                    jsonObject.put("error_info", e.getMessage());
                } catch (Exception e1) {
                    e.printStackTrace();
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return jsonObject;
    }

    /**
     * Returns null without a request when the token is already valid once mLock is held. Otherwise
     * it asks the token endpoint with the app id, version, device id and grant type, and a reply
     * with "data" updates the token through setTokenConfig.
     */
    public JSONObject syncGetToken(String grantType) {
        synchronized (mLock) {
            if (LightRequestHelper.getInstance().checkTokenValid() == 0) {
                return null;
            }
            JSONObject params = new JSONObject();
            URL url = null;
            try {
                params.put("appId", AppConfig.getAppId());
                params.put("appVersion", getAppVersionNumber());
                params.put("udid", getDeviceUUID());
                params.put("platform", "android");
                params.put("grantType", grantType);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                if (!TextUtils.isEmpty(TOKEN_SERVERURL)) {
                    url = new URL(TOKEN_SERVERURL);
                } else {
                    url = new URL(DEFULT_SERVER + API_DEFULT_GET_TOKEN);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            JSONObject jsonObject = null;
            if (GmuManager.getInstance().getRpcManager() != null) {
                jsonObject = GmuManager.getInstance().getRpcManager().syncRequest4TokenAndConfig(url, null, params);
            }
            if (jsonObject != null && jsonObject.has("data")) {
                setTokenConfig(jsonObject.optJSONObject("data"));
            }
            return jsonObject;
        }
    }

    /**
     * Signs with a secret chosen from the URL and gateway; the five-argument form describes that
     * choice.
     */
    public String getSignatureUrl(String requestMethod, String requestUrl, String gwName, JSONObject requestParam) {
        return getSignatureUrl(requestMethod, requestUrl, gwName, requestParam, null);
    }

    /**
     * Returns requestUrl's base plus a sorted, percent-encoded query that adds SignatureNonce,
     * SignatureVersion "1.1", TimeStamp and app_key, with Signature appended last. Any exception,
     * or an empty URL, gives null.
     */
    public String getSignatureUrl(String requestMethod, String requestUrl, String gwName, JSONObject requestParam,
                                  String secret) {
        try {
            if (TextUtils.isEmpty(requestUrl)) {
                return null;
            }
            // The nonce is a random integer from 0 to 9,999,999, written in decimal.
            String SignatureNonce = new SecureRandom().nextInt(10000000) + "";
            String TimeStamp = BaseTool.getTimeStamp();
            String app_key = null;
            // Config requests use the md5 helper's digest of "appId-version-deviceId" as app_key,
            // and all other requests use the plain app id.
            if (requestUrl == null || requestUrl.contains(LightRequestHelper.API_DEFULT_GET_CONFIG)) {
                app_key = EncodingUtil.md5(AppConfig.getAppId() + "-"
                        + AppConfig.getAppVersionNumber() + "-"
                        + LightRequestHelper.getDeviceUUID());
            } else {
                app_key = AppConfig.getAppId();
            }

            // Parameters already in the URL are signed together with the four added ones, and an
            // added key overwrites a URL key of the same name.
            Map<String, String> map = getQueryMap(requestUrl);
            map.put("SignatureNonce", SignatureNonce);
            map.put("SignatureVersion", "1.1");
            map.put("TimeStamp", TimeStamp);
            map.put("app_key", app_key);

            String[] keyArr = map.keySet().toArray(new String[map.keySet().size()]);
            // CollectionsSort writes the sorted keys back into keyArr. Natural String order is
            // case-sensitive, so "SignatureNonce", "SignatureVersion" and "TimeStamp" come before
            // "app_key" and before any key that starts with a lowercase letter.
            CollectionsSort(keyArr);
            // 构造用于签名的字符串

            String SignatureParam = "";
            // For example, a URL query "b=2" gives
            // SignatureNonce=…&SignatureVersion=1.1&TimeStamp=…&app_key=…&b=2, with each key and
            // value percent-encoded.
            if (keyArr != null) {
                for (int i = 0; i < keyArr.length; i++) {
                    String key = keyArr[i];
                    if (SignatureParam.equals("")) {
                        SignatureParam = EncodingUtil.percentEncode(key) + "=" + EncodingUtil.percentEncode(map.get(key));
                    } else {
                        SignatureParam += "&" + EncodingUtil.percentEncode(key) + "="
                                + EncodingUtil.percentEncode(map.get(key));
                    }
                }
            }
            // The joined string is encoded a second time for '&' and '=' only, so the signed input
            // sees each pair separator as %26 and each equals sign as %3D.
            String strSignatureIn = SignatureParam.replaceAll("&", "%26").replaceAll("=", "%3D");
            // 获取baseUrl
            String strBaseUrl = requestUrl;
            if (requestUrl.contains("?")) {
                strBaseUrl = requestUrl.substring(0, requestUrl.indexOf("?"));
            }


            // A malformed URL throws here and ends in the catch, which returns null.
            URL urlObject = new URL(requestUrl);

            // Without an explicit secret, the token endpoint signs with APP_KEY, the config
            // endpoint with the current token, and gateways with their app secret, falling back to
            // APP_KEY when that secret is empty.
            if (TextUtils.isEmpty(secret)) {
                if (requestUrl.contains(LightRequestHelper.API_DEFULT_GET_TOKEN)) {
                    secret = LightRequestHelper.APP_KEY;
                } else if (requestUrl.contains(LightRequestHelper.API_DEFULT_GET_CONFIG)) {
                    secret = LightRequestHelper.LIGHT_TOKEN;
                } else {
                    //如果服务器标志返回secret为Null则使用APP_KEY
                    if (TextUtils.isEmpty(gwBeanMap.get(gwName).getAppsecret())) {
                        secret = LightRequestHelper.APP_KEY;
                    } else {
                        secret = gwBeanMap.get(gwName).getAppsecret();
                    }
                }
            }
            // Only the URL path enters the signature, and the body enters only for POST with
            // params.
            String signInfo = getSignatureJson(requestMethod, urlObject.getPath(), requestParam != null ? requestParam.toString() : null, strSignatureIn, secret);
            // 构造url
            SignatureParam += "&" + "Signature" + "=" + signInfo;
            // The Signature value is appended as returned, without percent encoding.
            if (!TextUtils.isEmpty(SignatureParam)) {
                return strBaseUrl + "?" + SignatureParam;
            } else {
                return requestUrl;
            }
        } catch (Exception e) {
            LogUtils.e(Tag, e.getMessage());
        }
        return null;

    }

    /**
     * Parses the part after the first '?' into a map. "a=1" gives a→1; "a" and "a=" give a→""
     * because split drops trailing empty pieces; "a=b=c" keeps everything after the first '=', so
     * a→b=c. A later duplicate key overwrites an earlier one.
     */
    private static Map<String, String> getQueryMap(String queryString) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(queryString)) {
            return map;
        }
        int position = queryString.indexOf("?");
        if (position >= 0) {
            String queryStr = queryString.substring(position + 1);
            String[] keyValues = queryStr.split("&");
            for (String keyValue : keyValues) {
                String[] keyValueArr = keyValue.split("=");
                if (keyValueArr.length == 2) {
                    map.put(keyValueArr[0], keyValueArr[1]);
                } else if (keyValueArr.length == 1) {
                    map.put(keyValueArr[0], "");
                } else if (keyValueArr.length > 2) {
                    String value = keyValue.substring(keyValue.indexOf("=") + 1,
                            keyValue.length());
                    map.put(keyValueArr[0], value);
                }
            }
        }
        return map;
    }

    /**
     * Sorts in natural order. Because keyArr is as long as the list, toArray copies the result
     * back into keyArr and returns that same array.
     */
    public static String[] CollectionsSort(String[] keyArr) {
        List<String> list = new ArrayList<String>(keyArr.length);
        for (int i = 0; i < keyArr.length; i++) {
            list.add(keyArr[i]);
        }
        Collections.sort(list);
        return list.toArray(keyArr);
    }

    /**
     * Uploads a file to a URL that is already built, adding appId, appVersion and udid to a copy
     * of params. A JSON failure is only logged and the callback is not called, and without an RPC
     * manager nothing happens either.
     */
    public void upload(URL url, String filePath, String serverFlag, JSONObject params, LightRequestCallback taskCallback) {
        JSONObject jsonParams = params;
        if (params == null) {
            jsonParams = new JSONObject();
        }
        JSONObject sParams = null;

        try {
            sParams = new JSONObject(jsonParams.toString());
            sParams.put("appId", AppConfig.getAppId());
            sParams.put("appVersion", getAppVersionNumber());
            sParams.put("udid", getDeviceUUID());
            if (GmuManager.getInstance().getRpcManager() != null) {
                GmuManager.getInstance().getRpcManager().rpcUpload(url, filePath, serverFlag, sParams, taskCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag-based upload that follows the same config, token and URL steps as request, but ends in
     * the URL-based upload.
     */
    public void upload(final String serverFlag, final String gsv, final String filePath, JSONObject params, final LightRequestCallback taskCallback) {
        JSONObject jsonParams = params;
        if (params == null) {
            jsonParams = new JSONObject();
        }

        try {
            final JSONObject sParams = new JSONObject(jsonParams.toString());
            if (!isConfigUpdated()) {
                getConfig(new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (isConfigUpdated()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkTokenValid() == 2) {
                                        final JSONObject object = getInstance().syncGetToken("");
                                        if (object != null && object.optJSONObject("data") != null) {
                                            try {
                                                upload(getGSVUrl(serverFlag, gsv), filePath, serverFlag, sParams, taskCallback);
                                            } catch (MalformedURLException e) {
                                                taskCallback.onResult(object);
                                            }
                                        } else {
                                            taskCallback.onResult(object);
                                        }
                                    } else if (checkTokenValid() == 1) {
                                        final JSONObject object = getInstance().syncGetToken("refresh_token");
                                        if (object != null && object.optJSONObject("data") != null) {
                                            try {
                                                upload(getGSVUrl(serverFlag, gsv), filePath, serverFlag, sParams, taskCallback);
                                            } catch (MalformedURLException e) {
                                                taskCallback.onResult(object);
                                            }
                                        } else {
                                            taskCallback.onResult(object);
                                        }
                                    } else {
                                        try {
                                            upload(getGSVUrl(serverFlag, gsv), filePath, serverFlag, sParams, taskCallback);
                                        } catch (MalformedURLException e) {
                                            taskCallback.onResult(null);
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            taskCallback.onResult(null);
                        }
                    }
                });


            } else {
                if (checkTokenValid() == 2) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("");
                            if (object != null && object.optJSONObject("data") != null) {
                                try {
                                    upload(getGSVUrl(serverFlag, gsv), filePath, serverFlag, sParams, taskCallback);
                                } catch (MalformedURLException e) {
                                    taskCallback.onResult(object);
                                }
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else if (checkTokenValid() == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("refresh_token");
                            if (object != null && object.optJSONObject("data") != null) {
                                try {
                                    upload(getGSVUrl(serverFlag, gsv), filePath, serverFlag, sParams, taskCallback);
                                } catch (MalformedURLException e) {
                                    taskCallback.onResult(object);
                                }
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else {
                    try {
                        upload(getGSVUrl(serverFlag, gsv), filePath, serverFlag, sParams, taskCallback);
                    } catch (MalformedURLException e) {
                        taskCallback.onResult(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            taskCallback.onResult(null);
        }
    }


    /**
     * Uses the bean's realUrl when it is set, else its server, gsv and path joined, and downloads
     * with the bean's app secret. A null bean returns without calling the callback, and an invalid
     * URL gives the callback null.
     */
    public void download(H5DownLoadBean h5DownLoadBean, String serverFlag, JSONObject params, String fileName, LightRequestCallback taskCallback) {
        if (h5DownLoadBean == null) {
            return;
        }
        URL url = null;
        String downloadUrl = "";
        if (!TextUtils.isEmpty(h5DownLoadBean.getRealUrl())) {
            downloadUrl = h5DownLoadBean.getRealUrl();
        } else {
            downloadUrl = h5DownLoadBean.getServer() + h5DownLoadBean.getGsv() + h5DownLoadBean.getPath();
        }
        try {
            url = new URL(downloadUrl);
        } catch (Exception e) {
            taskCallback.onResult(null);
            return;
        }
        if (GmuManager.getInstance().getRpcManager() != null) {
            GmuManager.getInstance().getRpcManager().rpcDownload(url, h5DownLoadBean.getAppSecret(), serverFlag, params, fileName, taskCallback);
        }
    }

    /**
     * An empty domain fails. With no whitelist every other domain passes; otherwise only an exact,
     * case-sensitive match in the list passes.
     */
    public static boolean checkDomainValid(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            if (H5_DOMAIN_WHITE_LIST != null) {
                return H5_DOMAIN_WHITE_LIST.contains(domain);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Download counterpart of request. Unlike request, the getConfig callback always starts a
     * thread and checks there whether the config arrived. The URL comes from the bean, not from
     * serverFlag.
     */
    public void download(final String serverFlag, final H5DownLoadBean h5DownLoadBean, final String fileName, JSONObject params, final LightRequestCallback taskCallback) {
        JSONObject jsonParams = params;
        if (params == null) {
            jsonParams = new JSONObject();
        }
        try {
            final JSONObject sParams = new JSONObject(jsonParams.toString());
            if (!isConfigUpdated()) {
                getConfig(new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isConfigUpdated()) {
                                    taskCallback.onResult(null);
                                } else if (checkTokenValid() == 2) {
                                    final JSONObject object = getInstance().syncGetToken("");
                                    if (object != null && object.optJSONObject("data") != null) {
                                        download(h5DownLoadBean, serverFlag, sParams, fileName, taskCallback);
                                    } else {
                                        taskCallback.onResult(object);
                                    }
                                } else if (checkTokenValid() == 1) {
                                    final JSONObject object = getInstance().syncGetToken("refresh_token");
                                    if (object != null && object.optJSONObject("data") != null) {
                                        download(h5DownLoadBean, serverFlag, sParams, fileName, taskCallback);
                                    } else {
                                        taskCallback.onResult(object);
                                    }
                                } else {
                                    download(h5DownLoadBean, serverFlag, sParams, fileName, taskCallback);
                                }
                            }
                        }).start();
                    }
                });
            } else {
                if (checkTokenValid() == 2) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("");
                            if (object != null && object.optJSONObject("data") != null) {
                                download(h5DownLoadBean, serverFlag, sParams, fileName, taskCallback);
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else if (checkTokenValid() == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("refresh_token");
                            if (object != null && object.optJSONObject("data") != null) {
                                download(h5DownLoadBean, serverFlag, sParams, fileName, taskCallback);
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else {
                    download(h5DownLoadBean, serverFlag, sParams, fileName, taskCallback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            taskCallback.onResult(null);
        }
    }

    /**
     * GET counterpart of request that ends in get with a getGSVUrl URL, without getWithCheck's
     * token-error handling. A JSON failure while copying params is logged without calling the
     * callback.
     */
    public void requestGet(final String serverFlag, final String gsv, JSONObject params, final LightRequestCallback taskCallback) {
        JSONObject jsonParams = params;
        if (params == null) {
            jsonParams = new JSONObject();
        }
        try {
            final JSONObject sParams = new JSONObject(jsonParams.toString());
            if (!isConfigUpdated()) {
                getConfig(new LightRequestCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        if (isConfigUpdated()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (checkTokenValid() == 2) {
                                        final JSONObject object = getInstance().syncGetToken("");
                                        if (object != null && object.optJSONObject("data") != null) {
                                            try {
                                                get(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                            } catch (MalformedURLException e) {
                                                taskCallback.onResult(object);
                                            }
                                        } else {
                                            taskCallback.onResult(object);
                                        }
                                    } else if (checkTokenValid() == 1) {
                                        final JSONObject object = getInstance().syncGetToken("refresh_token");
                                        if (object != null && object.optJSONObject("data") != null) {
                                            try {
                                                get(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                            } catch (MalformedURLException e) {
                                                taskCallback.onResult(object);
                                            }
                                        } else {
                                            taskCallback.onResult(object);
                                        }
                                    } else {
                                        try {
                                            get(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                        } catch (MalformedURLException e) {
                                            taskCallback.onResult(null);
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            taskCallback.onResult(null);
                        }
                    }
                });
            } else {
                if (checkTokenValid() == 2) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("");
                            if (object != null && object.optJSONObject("data") != null) {
                                try {
                                    get(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                } catch (MalformedURLException e) {
                                    taskCallback.onResult(object);
                                }
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else if (checkTokenValid() == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject object = getInstance().syncGetToken("refresh_token");
                            if (object != null && object.optJSONObject("data") != null) {
                                try {
                                    get(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                                } catch (MalformedURLException e) {
                                    taskCallback.onResult(object);
                                }
                            } else {
                                taskCallback.onResult(object);
                            }
                        }
                    }).start();
                } else {
                    try {
                        get(getGSVUrl(serverFlag, gsv), serverFlag, sParams, taskCallback);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        taskCallback.onResult(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * With no RPC manager nothing is sent and the callback is not called.
     */
    final void get(URL url, final String serverFlag, JSONObject params, LightRequestCallback taskCallback) {
        if (GmuManager.getInstance().getRpcManager() != null) {
            GmuManager.getInstance().getRpcManager().rpcGet(url, serverFlag, params, taskCallback);
        }
    }

    /**
     * Keeps the first non-empty version from AppConfig; an empty result is asked for again on the
     * next call.
     */
    private static String getAppVersionNumber() {
        if (TextUtils.isEmpty(APP_VERSION)) {
            APP_VERSION = AppConfig.getAppVersionNumber();
        }
        return APP_VERSION;
    }

    /**
     * Builds METHOD&encodedPath&body&urlParams for a POST with a body, or
     * METHOD&encodedPath&urlParams otherwise, and signs it with EncryptUtils.hmacSHA1 using
     * secretKey plus "&". A null method counts as POST. The body check compares method as given,
     * so a lowercase "post" is upper-cased in the string but leaves the body out.
     */
    public static String getSignatureJson(String method, String gwUrl,
                                          String json, String urlParams, String secretKey) {
        if (method == null) {
            method = "POST";
        }
        secretKey = secretKey + "&";
        StringBuffer contentStr = new StringBuffer();
        contentStr.append(method.toUpperCase()).append("&");
        contentStr.append(EncodingUtil.percentEncode(gwUrl));
        if (method.equals("POST") && json != null) {
            contentStr.append("&").append(json).append("&");
        } else {
            contentStr.append("&");
        }

        contentStr.append(urlParams);
        // The signing input and the signature are both written to the debug log.
        LogUtils.d(Tag, "sign content: " + contentStr.toString());
        String ret = EncryptUtils.hmacSHA1(contentStr.toString(), secretKey);
        LogUtils.d(Tag, "sign: " + ret);

        return ret;
    }

    public String getAppKey() {
        return APP_KEY;
    }

    public String getLightId() {
        return LIGHT_ID;
    }

    /**
     * Lets other classes synchronize on the same monitor as the token and config fetches.
     */
    public static Object getmLock() {
        return mLock;
    }

    final URL getGSVUrl(String name, String gsv) throws MalformedURLException {
        GwBean gwBean = gwBeanMap.get(name);
        if (gwBean == null) {
            throw new MalformedURLException();
        }
        String server = gwBean.getServer();
        String gwGsv = gwBean.getGsv();
        if (TextUtils.isEmpty(server)) {
            throw new MalformedURLException();

        } else {
            return new URL(server + gwGsv + gsv);
        }
    }

    private class TaskResult {
        public JSONObject result;
        public LightRequestCallback callback;

    }

    /**
     * Static getters expose the private endpoint paths to other classes.
     */
    public static String getAPI_NOTICE_JSON() {
        return API_NOTICE_JSON;
    }

    public static String getApiDefultGetToken() {
        return API_DEFULT_GET_TOKEN;
    }

    public static String getApiFlowManifest() {
        return API_FLOW_MANIFEST;
    }

    public static String getFuctionAppconfig() {
        return FUCTION_APPCONFIG;
    }

    public static String getFuctionApppkg() {
        return FUCTION_APPPKG;
    }

    public static String getFuctionApppkgList() {
        return FUCTION_APPPKG_LIST;
    }

    public static String getFuctionVersion() {
        return FUCTION_VERSION;
    }

    public static String getFunctionGetLogTask() {
        return FUNCTION_GET_LOG_TASK;
    }

    public static String getFunctionSaveLogList() {
        return FUNCTION_SAVE_LOG_LIST;
    }

    public static String getFunctionUploadLog() {
        return FUNCTION_UPLOAD_LOG;
    }

    public static String getUploadFeedbackUrl() {
        return UPLOAD_FEEDBACK_URL;
    }

    public static String getUploadImageUrl() {
        return UPLOAD_IMAGE_URL;
    }

}
