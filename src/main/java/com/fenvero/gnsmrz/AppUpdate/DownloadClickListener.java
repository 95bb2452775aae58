/*
 * Handles the update dialog's download button by queuing the package with the system
 * DownloadManager. It cancels any download this updater queued before and deletes an old package
 * file from the app folder. It then builds a request for downloadUrl that saves there and notifies
 * on completion. Finally it stores the new id on the updater, closes the dialog and shows an info
 * toast.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.util.ToastUtils;

import java.io.File;

final class DownloadClickListener
        implements View.OnClickListener {
    final AppUpdater updater;

    DownloadClickListener(AppUpdater appUpdater) {
        this.updater = appUpdater;
    }

    @Override
    public final void onClick(View v) {
        ContextHolder contextHolder = new ContextHolder(updater.activity);
        updater.downloader = contextHolder;
        // Removing the earlier download keeps repeated taps from leaving two downloads aimed at
        // the same file.
        if (updater.downloadId != 0) {
            DownloadManager downloadManager = (DownloadManager) contextHolder.context.getSystemService(Context
                    .DOWNLOAD_SERVICE);

            try {
                downloadManager.remove(updater.downloadId);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        String url = updater.downloadUrl;
        File appDirectory = new File(AppConstants.appDirectory);
        if (!appDirectory.exists()) {
            // mkdir creates only this last folder level, beneath the external storage root.
            appDirectory.mkdir();
        }
        File apkFile = new File(appDirectory, "金陵网证.apk");
        // Deleting a leftover package lets the new download take the same file name.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The notification shows while downloading and remains after completion, so the user can
        // tap it to reach the downloads list.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(AppConstants.appDirectory, "金陵网证.apk")));
        request.setTitle("金陵网证.apk");
        request.setDescription(updater.installHint);
        // The package MIME type lets the system installer handle the file when it is opened.
        request.setMimeType("application/vnd.android.package-archive");
        //请求加入下载队列
        DownloadManager downloadManager = (DownloadManager) contextHolder.context.getSystemService(Context
                .DOWNLOAD_SERVICE);

        //downloadId是下载的id ,这里是通过downloaderManager来为每次请求分配下载任务的id,
        //利用这个id我们保证每次点击下载都重新开始下载

        updater.downloadId = downloadManager.enqueue(request);
        updater.dialog.dismiss();
        ToastUtils.showToast(updater.activity, "正在下载", AppConstants.infoStatus);
    }
}
