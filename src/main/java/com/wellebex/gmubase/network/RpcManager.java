/*
 * Each asynchronous call is queued on a thread pool and reports its outcome through onResult on a
 * worker thread, while the token and config call runs post on the caller's thread and returns the
 * JSON. Every path signs its URL through LightRequestHelper first, then send opens the connection,
 * writes any body and turns the reply into parsed JSON, a download marker or an object with
 * error_no and error_info. GET, upload and download put the params into the query before signing;
 * POST signs the bare URL with the params and sends them as the body.
 */
package com.wellebex.gmubase.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The RPC manager the Application creates: signs each URL with LightRequestHelper.getSignatureUrl, sends it over
 * HttpURLConnection and calls back once from a worker thread.
 */
public class RpcManager implements IRpcManager {
    /**
     * Five seconds, used as both the connect and the read timeout of every connection send opens.
     */
    private static final int TIMEOUT = 5000;
    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, so concurrent requests
     * don't wait behind each other; preLoadDns runs on it too.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void rpcPost(URL url, String serverFlag, JSONObject params, LightRequestCallback callback) {
        executor.execute(() -> callback.onResult(post(url, serverFlag, params)));
    }

    @Override
    public void rpcGet(URL url, String serverFlag, JSONObject params, LightRequestCallback callback) {
        executor.execute(() -> callback.onResult(send("GET", sign("GET", withQuery(url, params), serverFlag, null), null, null, null)));
    }

    /** The file is the body, the params go in the signed query. */
    @Override
    public void rpcUpload(URL url, String filePath, String serverFlag, JSONObject params, LightRequestCallback callback) {
        // The whole file is read into memory before any connection opens; a read failure or a
        // failed put is reported as error -1 with the exception message instead of being thrown.
        executor.execute(() -> {
            try (InputStream in = new FileInputStream(filePath)) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                // The base name is put into the caller's own params object, so it also lands in
                // the signed query; an existing fileName key is overwritten.
                params.put("fileName", new File(filePath).getName());
                callback.onResult(send("POST", sign("POST", withQuery(url, params), serverFlag, null), body.toByteArray(), "application/octet-stream", null));
            } catch (IOException | JSONException e) {
                callback.onResult(error(-1, e.getMessage()));
            }
        });
    }

    @Override
    public void rpcDownload(URL url, String appSecret, String serverFlag, JSONObject params, String fileName, LightRequestCallback callback) {
        // Only this call passes the caller's appSecret to the signer; the reply body is written to
        // fileName and the callback gets that path under data instead of a parsed reply.
        executor.execute(() -> callback.onResult(send("GET", LightRequestHelper.getInstance().getSignatureUrl("GET", withQuery(url, params), serverFlag, null, appSecret), null, null, new File(fileName))));
    }

    @Override
    public JSONObject syncRequest4TokenAndConfig(URL url, Map<String, String> headers, JSONObject params) {
        // Runs on the calling thread and blocks until send returns; a null URL yields an error
        // object without reaching post.
        return url == null ? error(-1, "url is null!") : post(url, "", params);
    }

    @Override
    public void preLoadDns(String host) {
        if (host != null) {
            executor.execute(() -> {
                try {
                    // The lookup only warms the resolver: the addresses are discarded and an
                    // unknown host is ignored.
                    InetAddress.getAllByName(host);
                } catch (UnknownHostException ignored) {
                }
            });
        }
    }

    @Override
    public void resetConfig() {
        // nothing is cached per gateway: every request reads LightRequestHelper.gwBeanMap
    }

    private JSONObject post(URL url, String serverFlag, JSONObject params) {
        // The params go to the signer together with the bare URL and are also sent as the UTF-8
        // JSON body.
        return send("POST", sign("POST", url.toString(), serverFlag, params), params.toString().getBytes(StandardCharsets.UTF_8), "application/json", null);
    }

    private static String sign(String method, String url, String serverFlag, JSONObject params) {
        // Whatever getSignatureUrl returns is passed on; send treats null as a signature failure.
        return LightRequestHelper.getInstance().getSignatureUrl(method, url, serverFlag, params);
    }

    /** The params as plain query values: getSignatureUrl encodes them once. */
    private static String withQuery(URL url, JSONObject params) {
        StringBuilder query = new StringBuilder(url.toString());
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            query.append(query.indexOf("?") < 0 ? '?' : '&').append(key).append('=').append(params.optString(key));
        }
        return query.toString();
    }

    /** The reply JSON, or for a download into target {"data":{"fileName":...}}; an error JSON without data on failure. */
    private static JSONObject send(String method, String signedUrl, byte[] body, String contentType, File target) {
        // A null signed URL means signing failed, so no connection is opened.
        if (signedUrl == null) {
            return error(-1, "signature failed");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(signedUrl).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Only calls with a body switch to output mode and set the content type; GET and
            // download send none.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Any status other than 200, other 2xx codes included, becomes an error object
            // carrying the HTTP code and message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return error(conn.getResponseCode(), conn.getResponseMessage());
            }
            try (InputStream in = conn.getInputStream()) {
                if (target != null) {
                    try (OutputStream out = new FileOutputStream(target)) {
                        copy(in, out);
                    }
                    return new JSONObject().put("data", new JSONObject().put("fileName", target.getPath()));
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                copy(in, reply);
                // The whole reply is buffered and parsed as one JSON object; a malformed or
                // non-object body falls into the catch below as error -1.
                return new JSONObject(reply.toString("UTF-8"));
            }
        } catch (IOException | JSONException e) {
            return error(-1, e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every exit, the early error returns included.
                conn.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1; closing the streams is left to the callers.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Returns null only if building the object fails, which the callback then receives as a failed
     * request.
     */
    private static JSONObject error(int errorNo, String errorInfo) {
        try {
            return new JSONObject().put("error_no", errorNo).put("error_info", errorInfo);
        } catch (JSONException e) {
            return null;
        }
    }
}
