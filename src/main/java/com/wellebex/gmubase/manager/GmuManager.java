package com.wellebex.gmubase.manager;

import android.content.Context;
import android.net.Uri;

import com.wellebex.gmubase.network.IRpcManager;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Holds the application context and reads the GMU configs that ship with the app as assets
 * ("gmu/&lt;name&gt;.json": {"config":{...},"inputParams":{...}}); holds the RPC manager the Application sets.
 */
public class GmuManager {

    private static GmuManager instance;

    private Context context;

    private IRpcManager rpcManager;

    public synchronized static GmuManager getInstance() {
        if (instance == null) {
            instance = new GmuManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public IRpcManager getRpcManager() {
        return rpcManager;
    }

    public void setRpcManager(IRpcManager rpcManager) {
        this.rpcManager = rpcManager;
    }

    /**
     * @param gmuUrl "gmu://name"
     * @return the config of that GMU, null when none ships
     */
    public GmuConfig parseGmuConfig(String gmuUrl) {
        return parseGmuConfig(Uri.parse(gmuUrl).getHost(), null, null);
    }

    /**
     * @param assetPath null for "gmu/&lt;gmuName&gt;.json"
     * @param context   null for the application context
     * @return the config of that GMU, null when none ships
     */
    public GmuConfig parseGmuConfig(String gmuName, String assetPath, Context context) {
        Context ctx = context != null ? context : this.context;
        try (InputStream in = ctx.getAssets().open(assetPath != null ? assetPath : "gmu/" + gmuName + ".json")) {
            JSONObject gmu = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return new GmuConfig(gmu.optJSONObject("config"), gmu.optJSONObject("inputParams"));
        } catch (Exception e) {
            LogUtils.d("GmuManager", gmuName + ": " + e);
            return null;
        }
    }
}
