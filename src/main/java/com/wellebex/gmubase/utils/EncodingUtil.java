/*
 * Stateless string helpers: a lower-case MD5 hex digest and a form encoder adjusted to plain
 * percent-encoding.
 */
package com.wellebex.gmubase.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodingUtil {

    /** Lower-case hex MD5 of the UTF-8 text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // A signum of 1 keeps the digest positive, and %032x restores the leading zeros the
            // number drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** RFC 3986 percent-encoding (UTF-8); null gives "". */
    public static String percentEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, so the replacements turn it into percent-encoding: "a
            // b*~" first becomes a+b*%7E and ends as a%20b%2A~.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
