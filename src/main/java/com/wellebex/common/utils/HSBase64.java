/*
 * Base64-encodes bytes as one string with no line breaks.
 */
package com.wellebex.common.utils;

import android.util.Base64;

public class HSBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
