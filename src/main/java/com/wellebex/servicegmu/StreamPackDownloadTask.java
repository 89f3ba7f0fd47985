/*
 * Downloads a stream-pack zip in the background to StreamZipDirectory/h5AppId-version.zip, then
 * hands it to a separate thread running StreamPackUnzipTask. Failure is reported as false through
 * manager.sendResultWithHandler with the stored handler, type and inputParams. That happens when
 * the path resolves outside that directory or when connecting or writing fails. On success, the
 * unzip thread reports the result instead. Whether or not the download worked, onPostExecute then
 * removes h5AppId.vhost.light.com from the manager's in-progress list.
 */
package com.wellebex.servicegmu;

import android.os.AsyncTask;
import android.os.Handler;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.URLWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * 流包zip下载任务
 */
class StreamPackDownloadTask extends AsyncTask<Object, Void, JSONObject> {
    /**
     * 所属的离线包更新管理器
     */
    final OfflineUpdateManager manager;
    /**
     * 离线包的h5应用id
     */
    final String h5AppId;
    /**
     * 离线包下载后文件命名需要的版本号
     */
    final String version;
    /**
     * 回传结果用的处理器
     */
    final Handler handler;
    /**
     * 回传结果时带回的类型
     */
    final String type;
    /**
     * 输入参数
     */
    final String inputParams;

    StreamPackDownloadTask(OfflineUpdateManager manager, String h5AppId, String version, Handler handler, String type, String inputParams) {
        this.manager = manager;
        this.h5AppId = h5AppId;
        this.version = version;
        this.handler = handler;
        this.type = type;
        this.inputParams = inputParams;
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        URLWrapper mURLWrapper;
        URLConnection mConnection;
        InputStream mInputStream = null;
        File apkFile;
        // The canonical-path check rejects an h5AppId or version containing ".." or separators.
        // For example, h5AppId "../x" resolves outside the directory, so failure is reported and
        // an empty result is returned.
        File zipFile = new File(OfflineUpdateManager.StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip");
        if (!isInsideDirectory(new File(OfflineUpdateManager.StreamZipDirectory), zipFile)) {
            manager.sendResultWithHandler(h5AppId, handler, type, inputParams, false);
            return new JSONObject();
        }
        // Any zip left over under the same name is deleted before the new download.
        if (zipFile.exists()) {
            manager.deleteFile(zipFile);
        }
        // params[0] must be the download URL as a String. It is read before the try block, so a
        // bad value is not reported through the handler.
        String apkUrl = (String) params[0];
        JSONObject mJsonObject = new JSONObject();
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            mURLWrapper = new URLWrapper(apkUrl);
            mConnection = mURLWrapper.openConnection(null, 5000, null, null, null, true,
                    null, null, null);
            mInputStream = mConnection.getInputStream();
            // The directory is created if needed, and the target path is checked again against it
            // before anything is written.
            final File siteDirectory = new File(OfflineUpdateManager.StreamZipDirectory);
            if (!siteDirectory.exists()) {
                siteDirectory.mkdirs();
            }
            apkFile = new File(siteDirectory, h5AppId + "-" + version + ".zip");
            if (!isInsideDirectory(siteDirectory, apkFile)) {
                throw new IOException("zip file path outside directory: " + apkFile.getPath());
            }
            if (apkFile.exists()) {
                manager.deleteFile(apkFile);
            }
            LogUtils.d(OfflineUpdateManager.TAG, "applyStreamPack: 开始zip下载到 " + apkFile.getAbsolutePath());

            fos = new FileOutputStream(apkFile);

            bis = new BufferedInputStream(mInputStream);
            byte[] buffer = new byte[1024];
            int readLen;
            // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
            // stream.
            while ((readLen = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, readLen);
            }
            // The file is closed before unzipping starts so that all bytes are written. Calling
            // close again in the finally block has no further effect.
            fos.close();
            LogUtils.d(OfflineUpdateManager.TAG, "applyStreamPack: zip下载成功! " + apkFile.getAbsolutePath());

            String newZipFilePath = OfflineUpdateManager.StreamZipDirectory + "/" + h5AppId + "-" + version + ".zip";
            // Unzipping runs on its own thread, so doInBackground returns, and onPostExecute runs,
            // without waiting for it.
            Thread unzipThread = new Thread(new StreamPackUnzipTask(this, newZipFilePath));
            unzipThread.start();
        } catch (IOException e) {
            // Both catch branches report failure in the same way, so the caller hears about any
            // exception.
            manager.sendResultWithHandler(h5AppId, handler, type, inputParams, false);
            e.printStackTrace();
        } catch (Exception e) {
            manager.sendResultWithHandler(h5AppId, handler, type, inputParams, false);
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the others.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The returned JSONObject is always empty; results are passed only through the handler.
        return mJsonObject;
    }

    /**
     * Compares canonical paths after adding a trailing separator to the directory, so a sibling
     * folder such as "zip2" does not count as inside "zip". If either path cannot be resolved, the
     * file counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String dirPath = directory.getCanonicalPath();
            if (!dirPath.endsWith(File.separator)) {
                dirPath = dirPath + File.separator;
            }
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // This runs once the download step ends, so the pack can leave the in-progress list before
        // unzipping has finished.
        manager.deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
        LogUtils.d(OfflineUpdateManager.TAG, "离线包 " + h5AppId + ".vhost.light.com" + "移出正在更新的列表...");
    }

}
