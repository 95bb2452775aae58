/*
 * Groups three unrelated static helpers: masking the middle of a string, cutting long text into
 * tagged pieces, and downloading an image into a Bitmap. None of them shares state with the
 * others.
 */
package com.fenvero.gnsmrz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class MiscUtils {

    /**
     * 信息打码 显示前四位 后四位 中间加*
     */
    public static String maskMiddle(String text) {
        // A null text throws a NullPointerException here, and a text under 8 characters returns
        // "". For example, "6222021234567890" becomes "6222**********7890". The middle is always
        // ten asterisks, however many characters are hidden.
        if (text.length() < 8) {
            return "";
        }
        String start = text.substring(0, 4);
        String end = text.substring(text.length() - 4);
        return start + "**********" + end;
    }


    /**
     * 日志分段拼接 每段3000字符（不输出到logcat）
     */
    public static void logLong(String tag, String msg) {
        if (msg == null) {
            return;
        }
        // For example, a 7000-character message gives pieces starting at 0, 3000 and 6000, with
        // lengths 3000, 3000 and 1000.
        int segmentSize = 3000;
        int length = msg.length();
        if (length > segmentSize) {
            // 长度大于每段长度的 分段拼接
            for (int i = 0; i < msg.length(); i += segmentSize) {
                int end = i + segmentSize;
                if (end < msg.length()) {
                    new StringBuilder().append(tag).append(":").append(msg.substring(i, end));
                } else {
                    new StringBuilder().append(tag).append(":").append(msg.substring(i, msg.length()));
                }
            }
        } else {
            new StringBuilder().append(tag).append(":").append(msg);
        }
    }


    /**
     * Blocks on network I/O. Any failure is caught and gives null, including a non-HTTP URL
     * failing the cast and a call on Android's main thread.
     */
    public static Bitmap loadBitmap(String imageUrl) {
        Bitmap bitmap = null;

        try {
            URL pictureUrl = new URL(imageUrl);
            URLConnection connection = pictureUrl.openConnection();
            // getContentLength returns -1 when the server sends no length, which selects the
            // default buffer below.
            int fileLength = ((HttpURLConnection) connection).getContentLength();
            connection.connect();
            InputStream is = connection.getInputStream();
            // 长度未知时使用默认缓冲区大小
            BufferedInputStream bis = fileLength > 0
                    ? new BufferedInputStream(is, fileLength)
                    : new BufferedInputStream(is);
            // decodeStream returns null when the data is not a decodable image, so null can mean
            // either a failed download or bad data.
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
