/*
 * Reacts to system download broadcasts. When a download completes, it resolves the file's content
 * URI. It starts the system installer with read permission on that URI only if the package has
 * this app's package name and the same signatures as the installed app. When the download
 * notification is tapped, it opens the system downloads list.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.fenvero.gnsmrz.util.MiscUtils;

import java.util.Arrays;

public class DownloadReceiver extends BroadcastReceiver {
    /**
     * Static and overwritten on every completion broadcast, so it holds the URI of the most recent
     * completed download.
     */
    private static Uri downloadUri;

    public DownloadReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //判断是否下载完成的广播
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

            //获取下载的文件id
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            //自动安装apk
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Built up front but started only after both checks below pass.
            Intent install = new Intent(Intent.ACTION_VIEW);
            downloadUri = downloadManager.getUriForDownloadedFile(downloadId);
            //下载失败或被取消时没有文件
            if (downloadUri == null) {
                return;
            }
            //安装包须与当前应用包名及签名一致
            if (!matchesInstalledApp(context, downloadManager, downloadId)) {
                return;
            }
            MiscUtils.logLong("下载路径", downloadUri.getPath() + ":" + downloadUri.toString());
            install.setDataAndType(downloadUri, "application/vnd.android.package-archive");
            // The installer needs read access to the content URI, and NEW_TASK is required to
            // start an activity from a receiver's context.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);

            //如果监听到用户点击的是该通知
        } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {

            //采用隐式意图,查看下载队列
            Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewDownloadIntent);
        }

    }

    /**
     * Gets the download's local file path from a DownloadManager query, then reads that archive's
     * package info with signatures. Returns true only when the package name is this app's and the
     * signature array matches the installed app's element for element. A missing cursor row, path,
     * archive info or signature list gives false.
     */
    private static boolean matchesInstalledApp(Context context, DownloadManager downloadManager, long downloadId) {
        String path = null;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (localUri != null) {
                        path = Uri.parse(localUri).getPath();
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if a column lookup throws.
                cursor.close();
            }
        }
        if (path == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null
                || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the signatures in order and by count, so a package signed
            // with a different or extra certificate fails.
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
