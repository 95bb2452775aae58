/*
 * Gives the app one place for its Base64 flags, so every encoded value has the same single-line
 * form.
 */
package com.fenvero.gnsmrz.util;

import android.util.Base64;

/**
 * Base64编解码：编码不换行（用于请求参数和socket数据），解码也接受换行
 */
public final class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
