/*
 * Checks for a newer build as soon as it is constructed. An HTTP GET fetches the update record,
 * and the callback stores the remote version, package URL, description and must flag in
 * package-visible fields. A download dialog appears only if the remote version is above the
 * installed versionCode. The two click listeners read and write these same fields, so the updater
 * is the state shared between the dialog, the download and the dismiss handling.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.MiscUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App升级
 */
public final class AppUpdater {
    DownloadDialog dialog;
    ContextHolder downloader;
    Activity activity;
    String downloadUrl;
    String description;
    String installHint = "下载完成后，点击安装";
    int remoteVersion;
    /**
     * Zero means no download has been queued yet; DownloadClickListener removes any earlier id
     * before queuing a new one.
     */
    long downloadId = 0;

    /**
     * A value of 1 makes the cancel button close the activity as well; optInt gives 0 when the
     * server omits the key.
     */
    int mustUpdate = 0;

    public AppUpdater(Activity activity) {
        this.activity = activity;
        HttpHelper httpHelper = new HttpHelper();
        ResponseCallback callback = new ResponseCallback(activity, new CodeResponse(), "版本更新", false) {
            @Override
            protected final void onData(String data) throws JSONException {
                MiscUtils.logLong("版本升级", "接口请求成功");
                // The update record sits under the response's data object; getInt and getString
                // throw JSONException if version, url or description is missing.
                JSONObject updateInfo = new JSONObject(data.trim()).getJSONObject("data");
                remoteVersion = updateInfo.getInt("version");
                downloadUrl = updateInfo.getString("url");
                description = updateInfo.getString("description");
                mustUpdate = updateInfo.optInt("must");
                // For example, a remote version of 12 against an installed 11 shows the dialog,
                // while an equal or lower remote version does nothing.
                if (remoteVersion > AppUpdater.this.getVersionCode()) {
                    AppUpdater.this.toDialog();
                }
            }
        };
        httpHelper.doGet(ApiUrls.updateJsonUrl, callback);
    }

    private void toDialog() {
        dialog = new DownloadDialog(activity, description);
        // Not cancelable, so back presses and outside taps cannot skip the choice; only the two
        // buttons close it.
        dialog.setCancelable(false);
        dialog.okClickListener = new DownloadClickListener(this);
        dialog.cancelClickListener = new DismissClickListener(this);
        // Skips showing when the activity is already finishing, since the response can arrive
        // after the user has left it.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Reads the versionCode of this app's own package, the number the remote version is compared
     * against.
     */
    final int getVersionCode() {
        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionCode;
    }
}
