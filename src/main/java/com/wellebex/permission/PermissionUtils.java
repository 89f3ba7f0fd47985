/*
 * Checks which requested permissions are missing and calls back at once when none are; otherwise
 * it asks the system for just those and parks the callback in one static slot until the result is
 * forwarded. A second request made before the first result arrives replaces the parked callback,
 * so only the latest one is called.
 */
package com.wellebex.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions. The activity hands its permission results to {@link #onRequestPermissionsResult}. */
public class PermissionUtils {

    /**
     * Fixed code that lets onRequestPermissionsResult ignore results of the activity's other
     * requests.
     */
    private static final int REQUEST_CODE = 0x7e11;
    private static IPermissionsCallback pending;

    public static void requestPermissions(Activity activity, String[] permissions, IPermissionsCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.granted();
        } else {
            pending = callback;
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public static void requestLocationPermissions(Activity activity, IPermissionsCallback callback) {
        requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, callback);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IPermissionsCallback callback = pending;
        // Results with another code, or arriving after the callback was used, are dropped;
        // clearing pending before calling back means a repeated result can't call it twice.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Each index pairs a permission with its result; every non-granted entry goes into the
            // denied list.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.granted();
        } else {
            callback.denied(denied.toArray(new String[0]));
        }
    }
}
