package com.wellebex.quote;

import android.app.Application;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.network.MacsNetManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.RpcManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.OfflineUpdateManager;

/**
 * Sets up the app-wide objects the pages expect before the first one opens.
 */
public class QuoteApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new SharedPreferencesManager(this);
        HsConfiguration.getInstance().setContext(this);
        MacsNetManager.reconnect();
        // Each part sets up its app-wide objects here, in order (HybridCore, GmuManager and
        // HsConfiguration contexts, the RPC manager, the trade connection, the offline pack update).
        HybridCore.getInstance().setContext(this);
        GmuManager.getInstance().setContext(this);
        GmuManager.getInstance().setRpcManager(new RpcManager());
        new OfflineUpdateManager(this).fullPackUpdate();
    }
}
