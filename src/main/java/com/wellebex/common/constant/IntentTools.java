/*
 * Opens this app's details page in the system settings, addressed by a "package" URI built from
 * the context's own package name.
 */
package com.wellebex.common.constant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class IntentTools {

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
