package com.wellebex.gmubase.manager;

import android.content.Context;

import com.wellebex.gmubase.network.IRpcManager;

/**
 * Holds the app context and the RPC manager; the Application sets both when the app starts.
 */
public class GmuManager {
    private static GmuManager mInstance;
    private Context mContext;
    private IRpcManager mRpcManager;

    public static synchronized GmuManager getInstance() {
        if (mInstance == null) {
            mInstance = new GmuManager();
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public IRpcManager getRpcManager() {
        return mRpcManager;
    }

    public void setRpcManager(IRpcManager rpcManager) {
        mRpcManager = rpcManager;
    }
}
