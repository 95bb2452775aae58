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

    DownloadClickListener(AppUpdater paramAppUpdater) {
        this.updater = paramAppUpdater;
    }

    @Override
    public final void onClick(View v) {
        final AppUpdater updater = this.updater;
        ContextHolder localContextHolder = new ContextHolder(updater.activity);
        updater.downloader = localContextHolder;
        // 0 means nothing has been enqueued yet; otherwise the earlier download is removed so a
        // repeated click restarts it instead of running two.
        if (updater.downloadId != 0) {
            localContextHolder = updater.downloader;
            long downloadId = updater.downloadId;
            DownloadManager downloadManager = (DownloadManager) localContextHolder.context.getSystemService(Context
                    .DOWNLOAD_SERVICE);

            try {
                downloadManager.remove(downloadId);
            } catch (IllegalArgumentException localIllegalArgumentException) {
                // An id the manager no longer knows is ignored, so the new download still starts.
                localIllegalArgumentException.printStackTrace();
            }
        }
        localContextHolder = updater.downloader;
        String url = updater.downloadUrl;
        String localObject = updater.installHint;
        File appDirectory = new File(AppConstants.appDirectory);
        if (!appDirectory.exists()) {
            appDirectory.mkdir();
        }
        File localFile = new File(appDirectory, "金陵网证.apk");
        // The old file is deleted first so the new download does not collide with an earlier file
        // of the same name.
        if (localFile.exists()) {
            localFile.delete();
        }
        Uri uri = Uri.parse(url);
        DownloadManager.Request localRequest = new DownloadManager.Request(uri);
        // 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: the notification stays visible after the
        // download completes.
        localRequest.setNotificationVisibility(1);
        localRequest.setDestinationUri(Uri.fromFile(new File(AppConstants.appDirectory, "金陵网证.apk")));
        localRequest.setTitle("金陵网证.apk");
        localRequest.setDescription(localObject);
        localRequest.setMimeType("application/vnd.android.package-archive");
        //请求加入下载队列
        DownloadManager downloadManager = (DownloadManager) localContextHolder.context.getSystemService(Context
                .DOWNLOAD_SERVICE);

        //downloadId是下载的id ,这里是通过downloaderManager来为每次请求分配下载任务的id,
        //利用这个id我们保证每次点击下载都重新开始下载

        updater.downloadId = downloadManager.enqueue(localRequest);
        // Dismissed only after enqueue returns, so a failure there leaves the dialog open.
        updater.dialog.dismiss();
        ToastUtils.showToast(updater.activity, "正在下载", AppConstants.infoStatus);
    }
}
