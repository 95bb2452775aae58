/*
 * Holds one static helper that turns a numeric detection error code into localized text through
 * string resources. It keeps no state and needs a Context only to look up and display the text.
 */
package com.fenvero.gnsmrz.ht;

import android.content.Context;
import android.widget.Toast;

import com.fenvero.gnsmrz.R;

/**
 * 检测错误码信息
 */

public final class ErrorMessages {
    /**
     * Shows a short toast and returns the same text. Codes are mapped to string resources, and
     * several codes share one message; a code with no message of its own gets the detect-fail one.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        // Every branch, default included, assigns a value, so -1 never reaches getString.
        int resourceId = -1;
        // For example, 17 falls through to the license message with 8 and 18. Codes 1, 13, 16, 19,
        // any code above 21 and negatives hit the default and read the same as 15.
        switch (errorCode) {
            case 0:
                resourceId = R.string.txt_error_canceled;
                break;
            case 2:
            case 3:
                resourceId = R.string.txt_error_permission;
                break;
            case 4:
                resourceId = R.string.txt_error_license_not_found;
                break;
            case 5:
                resourceId = R.string.txt_error_state;
                break;
            case 6:
                resourceId = R.string.txt_error_license_expire;
                break;
            case 7:
                resourceId = R.string.txt_error_license_package_name;
                break;
            case 8:
            case 17:
            case 18:
                resourceId = R.string.txt_error_license;
                break;
            case 9:
                resourceId = R.string.txt_error_timeout;
                break;
            case 10:
                resourceId = R.string.txt_error_model;
                break;
            case 11:
                resourceId = R.string.txt_error_model_not_found;
                break;
            case 12:
                resourceId = R.string.error_api_key_secret;
                break;
            case 14:
                resourceId = R.string.error_server;
                break;
            case 15:
                resourceId = R.string.txt_detect_fail;
                break;
            case 20:
                resourceId = R.string.txt_error_network_timeout;
                break;
            case 21:
                resourceId = R.string.invalid_arguments;
                break;
            default:
                resourceId = R.string.txt_detect_fail;
        }
        // Toast.makeText needs a thread with a Looper, so this method must be called from one,
        // normally the main thread.
        Toast.makeText(context, context.getString(resourceId), Toast.LENGTH_SHORT).show();
        // The same resource id is looked up again, so the returned text matches what the toast
        // showed.
        return context.getString(resourceId);
    }
}
