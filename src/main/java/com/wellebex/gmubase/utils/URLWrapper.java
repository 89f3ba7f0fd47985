/*
 * Wraps a URL parsed once in the constructor and opens connections on it, applying each optional
 * setting only when it is non-null. The connect timeout and doInput are primitives and so are
 * always set. A request method requires the connection to be an HttpURLConnection, and the TLS
 * factory and hostname verifier are applied only to HTTPS connections, so an http URL skips them
 * without error.
 */
package com.wellebex.gmubase.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** Opens a URL with the given connection settings; a null setting keeps the default. */
public class URLWrapper {
    private final URL url;

    public URLWrapper(String spec) throws MalformedURLException {
        url = new URL(spec);
    }

    public URLConnection openConnection(Proxy proxy, int connectTimeout, Integer readTimeout, String requestMethod,
                                        Map<String, String> requestProperties, boolean doInput, Boolean doOutput,
                                        SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) throws IOException {
        // A null proxy leaves proxy choice to the default selection; a given proxy, Proxy.NO_PROXY
        // included, is used as is.
        URLConnection connection = proxy == null ? url.openConnection() : url.openConnection(proxy);
        connection.setConnectTimeout(connectTimeout);
        if (readTimeout != null) {
            connection.setReadTimeout(readTimeout);
        }
        if (requestMethod != null) {
            ((HttpURLConnection) connection).setRequestMethod(requestMethod);
        }
        if (requestProperties != null) {
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                // Set in map iteration order; setRequestProperty replaces any earlier value under
                // the same key.
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        connection.setDoInput(doInput);
        if (doOutput != null) {
            connection.setDoOutput(doOutput);
        }
        if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
        }
        if (connection instanceof HttpsURLConnection && hostnameVerifier != null) {
            ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
        }
        return connection;
    }
}
