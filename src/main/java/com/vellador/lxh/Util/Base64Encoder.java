/*
 * Turns bytes into one-line Base64 text, and a null array into an empty string.
 */
package com.vellador.lxh.Util;

import android.util.Base64;

public class Base64Encoder {

    /**
     * 字节数组转 Base64 字符串（不换行）
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
