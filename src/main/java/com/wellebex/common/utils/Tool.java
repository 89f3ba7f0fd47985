package com.wellebex.common.utils;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.quote.BuildConfig;

/** Small helpers used across the app. */
public class Tool {

    /** True when null or empty. */
    public static boolean z(String s) {
        return s == null || s.length() == 0;
    }

    /** True when null or empty. */
    public static boolean c(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** The app's channel. */
    public static String E() {
        return BuildConfig.flavor;
    }

    /** Whether account binding is on. */
    public static boolean I() {
        return HsConfiguration.getInstance().n().c("is_bind_account");
    }

    /** Whether the risk warning was already shown to this installation. */
    public static boolean aI(String id) {
        return SharedPreferencesManager.getBooleanPreferenceSaveValue("risk_warning_shown_" + id);
    }

    /** Records that the risk warning was shown to this installation. */
    public static void aG(String id) {
        SharedPreferencesManager.setPreferenceValue("risk_warning_shown_" + id, true);
    }

    /** The server code as sent to the counter ("" for none). */
    public static String aZ(String serverCode) {
        return serverCode == null ? "" : serverCode.trim();
    }
}
