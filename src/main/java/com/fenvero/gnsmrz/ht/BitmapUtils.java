/*
 * Encodes a Bitmap as PNG bytes in memory. It returns null when there is no usable bitmap, and the
 * array otherwise.
 */
package com.fenvero.gnsmrz.ht;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 相关工具类
 */

public final class BitmapUtils {

    public static byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else if (bitmap.isRecycled()) {
            return null;
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            byte[] bs = bos.toByteArray();
            try {
                // Closing a ByteArrayOutputStream has no effect, and any exception is only logged.
                // The bytes were already copied out.
                bos.close();
            } catch (Exception e) {
                Log.e("tag", e.toString());
            }
            return bs;
        }
    }
}
