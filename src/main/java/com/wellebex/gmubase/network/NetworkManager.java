/*
 * Exposes one eagerly created shared instance that answers a single connectivity question from the
 * system ConnectivityManager.
 */
package com.wellebex.gmubase.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {
    private static final NetworkManager mInstance = new NetworkManager();

    public static NetworkManager getInstance() {
        return mInstance;
    }

    /** Whether the active network is Wi-Fi. */
    public boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not Wi-Fi rather than failing.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
