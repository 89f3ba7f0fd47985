package com.wellebex.servicegmu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.H5OfflinePackManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Keeps the offline H5 packs up to date from the deploy gateway: the full update of every pack, or the update of one
 * virtual domain. Packs unzip to StreamDirectory/&lt;h5AppId&gt;/&lt;version&gt;; the end of a download is broadcast as
 * ACTION_DOWNLOAD_FINISH with the extras "domain" and "result" (1 ready, -1 failed or unknown).
 */
public class OfflineUpdateManager {
    public static final String ACTION_DOWNLOAD_FINISH = "com.wellebex.servicegmu.DOWNLOAD_FINISH";
    static String TAG = "OfflineUpdateManager";
    static String StreamDirectory;
    static String StreamZipDirectory;

    /** virtual domain -> OfflinePackBean JSON */
    Map<String, String> CurrentOfflineWidgetMap;
    /** version of the whole (type 2) pack */
    String VERSION = "";
    private final Context context;
    /** virtual domains being downloaded */
    private final Set<String> updatingPacks = Collections.synchronizedSet(new HashSet<>());

    public OfflineUpdateManager(Context context) {
        this.context = context;
        StreamDirectory = new File(context.getFilesDir(), "StreamDirectory").getPath();
        StreamZipDirectory = new File(context.getFilesDir(), "StreamZipDirectory").getPath();
        String saved = SharedPreferencesManager.getStringPreferenceSaveValue("offline_widgets_map");
        CurrentOfflineWidgetMap = TextUtils.isEmpty(saved) ? new HashMap<>()
                : new Gson().fromJson(saved, new TypeToken<HashMap<String, String>>() { }.getType());
        H5OfflinePackManager.setWidgetMap(CurrentOfflineWidgetMap);
    }

    /** Asks the deploy gateway for every pack; FullPackUpdateCallback stores them and downloads the changed ones. */
    public void fullPackUpdate() {
        LightRequestHelper.getInstance().requestGet(LightRequestHelper.SERVER_FLAG_DEPLOY_GW,
                LightRequestHelper.getFuctionApppkgList(), null, new FullPackUpdateCallback(this));
    }

    /** Asks for the pack of one virtual domain; SyncPackUpdateCallback broadcasts when it is ready. */
    public void syncPackUpdate(String domain) {
        try {
            LightRequestHelper.getInstance().request(LightRequestHelper.SERVER_FLAG_DEPLOY_GW,
                    LightRequestHelper.getFuctionApppkg(), new JSONObject().put("virtualDomain", domain),
                    new SyncPackUpdateCallback(this, domain));
        } catch (JSONException e) {
            sentDownloadFinishBroadcast(domain, -1);
        }
    }

    static String transMapToString(Map<String, String> map) {
        return new Gson().toJson(map);
    }

    void applyStreamPack(String url, String version, String h5AppId) throws IOException {
        download(url, version, h5AppId);
    }

    void applyStreamPackSync(OfflinePackBean bean) {
        download(bean.getUrl(), bean.getVersion(), bean.getH5AppId());
    }

    /** Downloads (on the main thread's AsyncTask) and unzips a pack unless it is being downloaded already. */
    private void download(String url, String version, String h5AppId) {
        if (updatingPacks.add(h5AppId + ".vhost.light.com")) {
            new Handler(Looper.getMainLooper()).post(() ->
                    new StreamPackDownloadTask(this, h5AppId, version, null, null, null).execute(url));
        }
    }

    /** No caller passes a handler: the result is broadcast. */
    void sendResultWithHandler(String h5AppId, Handler handler, String type, String inputParams, boolean success) {
        sentDownloadFinishBroadcast(h5AppId + ".vhost.light.com", success ? 1 : -1);
    }

    void sentDownloadFinishBroadcast(String domain, int result) {
        context.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISH).setPackage(context.getPackageName())
                .putExtra("domain", domain).putExtra("result", result));
    }

    void deleteProcessedPackUpdate(String domain) {
        updatingPacks.remove(domain);
    }

    boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Unzips StreamZipDirectory/&lt;h5AppId&gt;-&lt;version&gt;.zip into StreamDirectory/&lt;h5AppId&gt;/&lt;version&gt;,
     * refusing an entry that would land outside it; the zip is deleted either way.
     */
    boolean unzipStream(String zipFilePath) {
        File zipFile = new File(zipFilePath);
        String name = zipFile.getName().substring(0, zipFile.getName().length() - ".zip".length());
        int dash = name.lastIndexOf('-');
        File directory = new File(StreamDirectory, name.substring(0, dash) + "/" + name.substring(dash + 1));
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            String root = directory.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(directory, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            deleteFile(directory);
            return false;
        } finally {
            deleteFile(zipFile);
        }
    }
}
