package com.wellebex.gmubase.manager;

import android.content.Context;

/**
 * Holds the app context for the hybrid (H5) parts; the Application sets it when the app starts.
 */
public class HybridCore {
    private static HybridCore mInstance;
    private Context mContext;

    public static synchronized HybridCore getInstance() {
        if (mInstance == null) {
            mInstance = new HybridCore();
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
