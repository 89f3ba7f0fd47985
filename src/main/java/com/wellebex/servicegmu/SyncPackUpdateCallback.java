/*
 * Handles the response to a sync update request for one pack, identified by the virtual domain
 * given to the constructor. The text before the domain's first dot is the widget id, which selects
 * the entry in the "data" object. That entry becomes an OfflinePackBean and its JSAPI permissions
 * are stored as in the full update. For a matching type "1" pack, either the widget map is updated
 * or manager.applyStreamPackSync starts a download. Every path that starts no download ends with
 * sentDownloadFinishBroadcast: 1 when there was nothing to download, and -1 when the pack is
 * missing or an exception occurs.
 */
package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个离线包同步更新（syncPackUpdate）请求的回调
 */
class SyncPackUpdateCallback implements LightRequestCallback {
    SyncPackUpdateCallback(OfflineUpdateManager offlineUpdateManager, String domain) {
        this.manager = offlineUpdateManager;
        this.domain = domain;
    }

    /**
     * 所属的离线包更新管理器
     */
    final OfflineUpdateManager manager;

    /**
     * 要更新的离线包虚拟域名
     */
    final String domain;

    @Override
    public void onResult(JSONObject response) {
        try {
            if (response != null && response.has("data")) {
                LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + response.toString());
                JSONObject data = response.optJSONObject("data");
                // For example, domain "abc.vhost.light.com" gives widget id "abc". A domain with
                // no dot makes substring throw, and the outer catch turns that into a -1
                // broadcast.
                String widgetId = !TextUtils.isEmpty(domain) ? domain.substring(0, domain.indexOf(".")) : "";
                if (!TextUtils.isEmpty(widgetId) && data != null && data.has(widgetId)) {
                    JSONObject offlinePackInfo = data.optJSONObject(widgetId);
                    // Stays false unless the sync download is started; this decides whether the
                    // callback sends the finish broadcast itself.
                    boolean startSyncDownload = false;
                    if (offlinePackInfo != null) {
                        OfflinePackBean bean = new OfflinePackBean();
                        String virtualDomain = offlinePackInfo.optString("virtualDomain");
                        bean.setVirtualDomain(virtualDomain);
                        String updateStrategy = offlinePackInfo.optString("update_strategy", "0");
                        bean.setSync("1".equals(updateStrategy));
                        String type = offlinePackInfo.optString("type");
                        bean.setType(type);
                        String url = offlinePackInfo.optString("url");
                        bean.setUrl(url);
                        String version = offlinePackInfo.optString("version");
                        bean.setVersion(version);
                        String network = offlinePackInfo.optString("network");
                        bean.setNetwork(network);
                        String fallbackUrl = offlinePackInfo.optString("failbackUrl");
                        bean.setFailbackUrl(fallbackUrl);
                        String h5AppId = offlinePackInfo.optString("h5AppId");
                        bean.setH5AppId(h5AppId);

                        //JSAPI权限
                        String[] jsApiPermissionValue;
                        // The permission array is empty when the key is missing or not an array.
                        // If getString throws partway, the later slots stay null.
                        if (offlinePackInfo.has("jsapi_permission")) {
                            JSONArray jsonArray = offlinePackInfo.optJSONArray("jsapi_permission");
                            if (jsonArray != null) {
                                jsApiPermissionValue = new String[jsonArray.length()];
                                try {
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        String permissionValue = jsonArray.getString(k);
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

                        // Uses the same "virtualDomain_version" key as the full update, and the
                        // whole map is saved again to preferences.
                        JSAPIManager.offlineVersionJsApiMap.put(bean.getVirtualDomain() + "_" + bean.getVersion(), Arrays.asList(jsApiPermissionValue));
                        new SharedPreferencesManager(HybridCore.getInstance().getContext()).saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);

                        // The entry's own virtualDomain must equal the requested domain exactly.
                        // On a mismatch only the permission map changes, followed by a broadcast
                        // of 1.
                        if (domain.equals(bean.getVirtualDomain())) {
                            if ("1".equals(bean.getType())) {
                                LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + version + ",WidgetID = " + h5AppId);
                                File lastVersionFileDir = new File(OfflineUpdateManager.StreamDirectory + "/" + h5AppId + "/" + bean.getVersion());
                                // When this version's directory already exists, the widget-map
                                // record is replaced and saved without downloading.
                                if (lastVersionFileDir.exists()) {
                                    manager.CurrentOfflineWidgetMap.remove(bean.getVirtualDomain());
                                    manager.CurrentOfflineWidgetMap.put(bean.getVirtualDomain(), bean.toJSON().toString());
                                    H5OfflinePackManager.setWidgetMap(manager.CurrentOfflineWidgetMap);
                                    SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(manager.CurrentOfflineWidgetMap));
                                } else {
                                    // A non-sync pack is only recorded in the widget map here,
                                    // with no download. A sync pack downloads only when "network"
                                    // is exactly "wifi,wwan" or the device is on Wi-Fi; otherwise
                                    // nothing is recorded and a broadcast of 1 follows.
                                    if (!bean.isSync()) {
                                        manager.CurrentOfflineWidgetMap.remove(bean.getVirtualDomain());
                                        manager.CurrentOfflineWidgetMap.put(bean.getVirtualDomain(), bean.toJSON().toString());
                                        H5OfflinePackManager.setWidgetMap(manager.CurrentOfflineWidgetMap);
                                        SharedPreferencesManager.setPreferenceValue("offline_widgets_map", OfflineUpdateManager.transMapToString(manager.CurrentOfflineWidgetMap));
                                    } else {
                                        //wifi,wwan网络都可升级,或者当wifi下才升级
                                        if ("wifi,wwan".equals(bean.getNetwork()) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
                                            // The flag is set before the call, so this callback
                                            // sends no finish broadcast of its own.
                                            startSyncDownload = true;
                                            manager.applyStreamPackSync(bean);
                                        }
                                    }
                                }
                            } else {
                                // Type "2" packs need no action here, so they end with a broadcast
                                // of 1.
                                if ("2".equals(bean.getType())) {
                                    //暂无需执行操作
                                }
                            }
                        }
                    }

                    if (!startSyncDownload) {
                        manager.sentDownloadFinishBroadcast(domain, 1);
                    }
                } else {
                    //不存在相关离线包
                    manager.sentDownloadFinishBroadcast(domain, -1);
                }
            } else {
                //响应中没有data
                manager.sentDownloadFinishBroadcast(domain, 1);
            }
        } catch (Exception e) {
            // Any exception while parsing or updating is reported as a failure with -1.
            e.printStackTrace();
            manager.sentDownloadFinishBroadcast(domain, -1);
        }
    }
}
