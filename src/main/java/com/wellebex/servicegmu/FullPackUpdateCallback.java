/*
 * Handles the server response to a full offline-pack update request. Each element of the "data"
 * array becomes an OfflinePackBean, and its JSAPI permission list is recorded under
 * "virtualDomain_version" and saved to preferences. Type "1" entries are merged into the manager's
 * shared widget map, which is handed to H5OfflinePackManager and saved as the
 * "offline_widgets_map" preference. Some type "1" entries are queued for download: those that are
 * not sync, have no version directory yet and have a network rule the current connection meets.
 * Each queued bean's stream download starts through manager.applyStreamPack only after the whole
 * array has been scanned.
 */
package com.wellebex.servicegmu;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过全量流包更新的回调
 */
class FullPackUpdateCallback implements LightRequestCallback {
    FullPackUpdateCallback(OfflineUpdateManager offlineUpdateManager) {
        this.manager = offlineUpdateManager;
    }

    /**
     * 所属的离线包更新管理器
     */
    final OfflineUpdateManager manager;

    @Override
    public void onResult(JSONObject response) {
        try {
            // A null response, or one without "data", goes to the else branch and updates nothing.
            if (response != null && response.has("data")) {
                LogUtils.d("HSLight", "fullPackUpdate:offline,response param=" + response.toString());
                JSONArray jsonArray = response.optJSONArray("data");
                // If "data" is empty or not an array, nothing is processed and no download starts.
                if (jsonArray != null && jsonArray.length() != 0) {
                    // Downloads are collected here and started only after every entry is parsed.
                    // If getJSONObject throws partway through, the outer catch ends the method
                    // before any download from this response begins.
                    List<OfflinePackBean> needDownloadOfflineBeanList = new ArrayList<>();

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject offlinePackInfo = jsonArray.getJSONObject(i);
                        String url = offlinePackInfo.optString("url");
                        String version = offlinePackInfo.optString("version");
                        String network = offlinePackInfo.optString("network");
                        String type = offlinePackInfo.optString("type");
                        String virtualDomain = offlinePackInfo.optString("virtualDomain");
                        String fallbackUrl = offlinePackInfo.optString("failbackUrl");
                        String h5AppId = offlinePackInfo.optString("h5AppId");
                        // When update_strategy is absent it defaults to "0"; only the value "1"
                        // later marks the bean as sync.
                        String updateStrategy = offlinePackInfo.optString("update_strategy", "0");

                        //JSAPI权限
                        String[] jsApiPermissionValue;
                        // The permission array is empty when the key is missing or is not an
                        // array. If getString throws, the loop stops, the remaining slots stay
                        // null, and the partly filled array is still stored.
                        if (offlinePackInfo.has("jsapi_permission")) {
                            JSONArray jsonArrayJsApiPremission = offlinePackInfo.optJSONArray("jsapi_permission");
                            if (jsonArrayJsApiPremission != null) {
                                jsApiPermissionValue = new String[jsonArrayJsApiPremission.length()];
                                try {
                                    for (int k = 0; k < jsonArrayJsApiPremission.length(); k++) {
                                        String permissionValue = jsonArrayJsApiPremission.getString(k);
                                        jsApiPermissionValue[k] = permissionValue;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                jsApiPermissionValue = new String[0];
                            }
                        } else {
                            jsApiPermissionValue = new String[0];
                        }

                        // The key joins virtualDomain and version with an underscore:
                        // "app.vhost.light.com" and "1.2" give "app.vhost.light.com_1.2". The
                        // whole shared map is saved again to preferences for every entry.
                        JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsApiPermissionValue));
                        new SharedPreferencesManager(HybridCore.getInstance().getContext()).saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                        OfflinePackBean bean = new OfflinePackBean();
                        bean.setVirtualDomain(virtualDomain);
                        bean.setSync("1".equals(updateStrategy));
                        bean.setType(type);
                        bean.setUrl(url);
                        bean.setVersion(version);
                        bean.setNetwork(network);
                        bean.setFailbackUrl(fallbackUrl);
                        bean.setH5AppId(h5AppId);

                        // Type "1" is a widget stream pack. For each such entry the manager's
                        // widget map is reassigned from H5OfflinePackManager, and a new empty map
                        // is used when that returns null.
                        if ("1".equals(type)) {
                            manager.CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getWidgetMap();
                            if (manager.CurrentOfflineWidgetMap == null) {
                                manager.CurrentOfflineWidgetMap = new HashMap<>();
                            }
                            // An existing record is replaced only when its stored version differs,
                            // and the old version is kept on the new bean as recentVer. For
                            // example, cached "1.0" and server "1.1" store the bean for "1.1" with
                            // recentVer "1.0". Equal versions leave the map and preferences
                            // untouched.
                            if (manager.CurrentOfflineWidgetMap.containsKey(virtualDomain)) {
                                try {
                                    String cacheJsonStr = manager.CurrentOfflineWidgetMap.get(virtualDomain);
                                    JSONObject cacheObjet = new JSONObject(cacheJsonStr);
                                    String cacheVersion = cacheObjet.optString("version", "");

                                    if (!cacheVersion.equals(version)) {
                                        manager.CurrentOfflineWidgetMap.remove(virtualDomain);
                                        bean.setRecentVer(cacheVersion);
                                        manager.CurrentOfflineWidgetMap.put(virtualDomain, bean.toJSON().toString());
                                        H5OfflinePackManager.getInstance().setWidgetMap(manager.CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(manager.CurrentOfflineWidgetMap));
                                    }
                                } catch (JSONException e) {
                                    // A cached value that is not valid JSON is overwritten by the
                                    // new bean, with no recentVer set.
                                    manager.CurrentOfflineWidgetMap.remove(virtualDomain);
                                    manager.CurrentOfflineWidgetMap.put(virtualDomain, bean.toJSON().toString());
                                    H5OfflinePackManager.getInstance().setWidgetMap(manager.CurrentOfflineWidgetMap);
                                    SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(manager.CurrentOfflineWidgetMap));
                                    LogUtils.e("HSLight", e.getMessage());
                                }
                            } else {
                                // A domain seen for the first time is added, and the whole map is
                                // handed over and saved.
                                manager.CurrentOfflineWidgetMap.put(virtualDomain, bean.toJSON().toString());
                                H5OfflinePackManager.getInstance().setWidgetMap(manager.CurrentOfflineWidgetMap);
                                SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(manager.CurrentOfflineWidgetMap));
                            }

                            LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + version + ",widgetID =" + h5AppId);
                            // If a directory already exists at StreamDirectory/h5AppId/version,
                            // the download is skipped.
                            File lastVersionFileDir = new File(OfflineUpdateManager.StreamDirectory + "/" + h5AppId + "/" + bean.getVersion());
                            // Sync packs are never queued here. Non-sync packs are queued only
                            // when "network" is exactly "wifi,wwan" or the device is on Wi-Fi.
                            if (!bean.isSync() && !lastVersionFileDir.exists()) {
                                //wifi,wwan网络都可升级,或者当wifi下才升级
                                if ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                    needDownloadOfflineBeanList.add(bean);
                                }
                            }
                        } else if ("2".equals(type)) {
                            LogUtils.d("HSLight", "offline,response version=" + version);
                            // For type "2", a changed version replaces manager.VERSION and stores
                            // the url under "offline_url". An unchanged version sets "offline_url"
                            // to the empty string. No download is queued for this type.
                            if (!manager.VERSION.equals(version)) {
                                manager.VERSION = version;
                                SharedPreferencesManager.setPreferenceValue("offline_url", url);

                                //wifi,wwan网络都可升级,或者当wifi下才升级
                                if ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                }
                            } else {
                                SharedPreferencesManager.setPreferenceValue("offline_url", "");//版本未变化时清空url，继续处理下一项
                                continue;
                            }
                        }
                    }

                    // Each queued bean starts one stream download, in the order the entries
                    // arrived.
                    for (int i = 0; i < needDownloadOfflineBeanList.size(); i++) {
                        OfflinePackBean offlinePackBean = needDownloadOfflineBeanList.get(i);
                        LogUtils.d("HSLight", "离线包:" + offlinePackBean.getH5AppId() + ",版本:" + offlinePackBean.getVersion() + "需要下载");
                        manager.applyStreamPack(offlinePackBean.getUrl(), offlinePackBean.getVersion(), offlinePackBean.getH5AppId());
                    }
                }
            } else {
                if (response != null) {
                    int errNo = response.optInt("err_no");
                    String errInfo = response.optString("err_info");
                }
            }
        } catch (JSONException e) {
            // Exceptions are only printed here; widget map changes already saved for earlier
            // entries stay in place.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
