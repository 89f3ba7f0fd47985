package com.wellebex.gmubase.network;

import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.stubs.LightGatewayStub;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Starts the Light gateway stand-in on port 0 and points the app's settings and a new LightRequestHelper at it. */
public final class LightGateway {

    public static LightGatewayStub start(File dataDir, File storeDir) throws Exception {
        awaitAppStartUpdate();
        LightGatewayStub gateway = new LightGatewayStub(0, dataDir, storeDir);
        SharedPreferencesManager.setPreferenceValue("light_authgw_server", gateway.url());
        SharedPreferencesManager.setPreferenceValue("light_configgw_server", gateway.url());
        newHelper();
        return gateway;
    }

    /**
     * The Application's full pack update runs against the absent settings in its own thread: wait until that thread
     * has ended (no other thread is in LightRequestHelper or not yet started), so that it can't reach the stand-in.
     */
    private static void awaitAppStartUpdate() throws InterruptedException {
        long deadline = System.nanoTime() + 10_000_000_000L;
        for (boolean busy = true; busy && System.nanoTime() < deadline; Thread.sleep(10)) {
            busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                busy |= thread.getKey() != Thread.currentThread() && !thread.getKey().isDaemon()
                        && (thread.getValue().length == 0 || Arrays.toString(thread.getValue()).contains("LightRequestHelper."));
            }
        }
    }

    /** The helper as a new process makes it: read from the preferences, config not yet fetched. */
    public static LightRequestHelper newHelper() throws Exception {
        setStatic("mInstance", null);
        setStatic("mConfigUpdated", false);
        return LightRequestHelper.getInstance();
    }

    public static JSONObject await(Consumer<LightRequestCallback> call) throws Exception {
        CompletableFuture<JSONObject> result = new CompletableFuture<>();
        call.accept(result::complete);
        return result.get(15, TimeUnit.SECONDS);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = LightRequestHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
