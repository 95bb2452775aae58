/*
 * Checks and requests storage and camera runtime permissions for one activity, then reports
 * success through a registered listener. State lives in static fields: the current activity and
 * the listener. The two-argument getInstance must set the listener before any grant is reported.
 * The activity must forward its permission result to onRequestPermissionsResult to finish the
 * flow.
 */
package com.fenvero.gnsmrz.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public final class AppUtils {
    private static AppUtils instance;
    /**
     * Static and reassigned by the constructor, so it always refers to the activity from the
     * latest getInstance that built a new instance.
     */
    public static Activity activity;
    private static OnReadyListener callback;
    private int requestCode = -1;

    private AppUtils(Activity activity) {
        this.activity = activity;
    }

    public static AppUtils getInstance(Activity targetActivity) {

        // A new instance is built whenever the target differs from the stored activity, so each
        // screen gets its own.
        if (instance == null || targetActivity != activity) {
            instance = new AppUtils(targetActivity);
        }
        return instance;
    }

    public static AppUtils getInstance(Activity targetActivity, OnReadyListener listener) {

        // The listener is stored even when the instance is reused, so the newest listener wins.
        callback = listener;
        if (instance == null || targetActivity != activity) {
            instance = new AppUtils(targetActivity);
        }
        return instance;
    }

    public interface OnReadyListener {
        public void onGranted();
    }

    /**
     * callback is only set by the two-argument getInstance, so notifyGranted needs that overload
     * called first.
     */
    public static void notifyGranted() {
        callback.onGranted();
    }

    public static void requestPermissions() {
        // Before API 23 (M), permissions are granted at install time, so success is reported at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notifyGranted();
            return;
        }

        // Stays null unless at least one permission is missing, which decides between requesting
        // and reporting success.
        List<String> permission = null;
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permission = new ArrayList<>();
            permission.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (permission == null) {
                permission = new ArrayList<>();
            }
            permission.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            if (permission == null) {
                permission = new ArrayList<>();
            }
            permission.add("android.permission.CAMERA");
        }
        if (permission != null) {
            String[] permissionArray = new String[permission.size()];
            permission.toArray(permissionArray);
            // Request code 0 is the only code onRequestPermissionsResult acts on.
            ActivityCompat.requestPermissions(activity, permissionArray, 0);
        } else {
            notifyGranted();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == 0) {
            // Only the first result is checked. If write storage and camera were both requested,
            // granting write alone counts as success.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                notifyGranted();
            } else {
                Toast.makeText(activity, "权限检测失败，将影响后续使用，请检查应用权限设置", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
