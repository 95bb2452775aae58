/*
 * Shows a toast whose duration depends on a level string.
 */
package com.fenvero.gnsmrz.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示，ERROR级别显示较长时间
 */

public final class ToastUtils {

    public static void showToast(Context context, String message, String level) {

        Toast toast;

        // Switching on a null level throws a NullPointerException. Only the exact, case-sensitive
        // "ERROR" gives LENGTH_LONG, so "error" shows a short toast.
        switch (level) {
            case "ERROR":
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                break;
            default:
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                break;
        }

        toast.show();
    }
}
