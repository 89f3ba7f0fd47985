/*
 * Supplies the app's identity: the package name as app id, the version from BaseTool, and a device
 * UUID created once and kept in the preferences under light_device_uuid.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.util.UUID;

/**
 * The app's identity towards the Light gateway: app id, version and a device UUID kept in the preferences.
 */
public class AppConfig {

    /**
     * The activity is not used; the id is the same stored UUID.
     */
    public static String getDeviceID(Activity activity) {
        return getDeviceUUID();
    }

    /**
     * synchronized, so two first calls cannot each generate and store a different UUID.
     */
    public static synchronized String getDeviceUUID() {
        String uuid = SharedPreferencesManager.getStringPreferenceSaveValue("light_device_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesManager.setPreferenceValue("light_device_uuid", uuid);
        }
        return uuid;
    }

    public static String getAppId() {
        return HybridCore.getInstance().getContext().getPackageName();
    }

    public static String getAppVersionNumber() {
        return BaseTool.getAppVersionNumber(HybridCore.getInstance().getContext());
    }
}
