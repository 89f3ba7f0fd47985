package com.wellebex.winner.skin_module;

import android.app.Activity;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

/** The app's skin, "day" or "night" (preference "skin_mode"). */
public class SkinManager {

    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    /** Paints the activity's background in the skin. */
    public void applySkin(Activity activity) {
        activity.getWindow().getDecorView().setBackgroundColor("day".equals(getSkinMode()) ? 0xffffffff : 0xff1b1b1f);
    }

    public String getSkinMode() {
        String mode = SharedPreferencesManager.getStringPreferenceSaveValue("skin_mode");
        return "night".equals(mode) ? "night" : "day";
    }
}
