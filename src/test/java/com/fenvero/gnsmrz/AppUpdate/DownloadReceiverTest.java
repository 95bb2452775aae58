/*
 * Checks how the app answers download-manager broadcasts under Robolectric. A completion broadcast
 * opens an installer only once the download is marked successful and the archive registered for
 * the destination path carries this app's package name and signature. A notification click opens
 * the system downloads list. Every step reuses one enqueued download id and builds on the status
 * and archive info set before it, so the order of the steps matters.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.fenvero.gnsmrz.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Receivers run on the main looper, so it is drained before reading. getNextStartedActivity
     * also removes the intent it returns, so each call sees only what its own broadcast started,
     * and null means the receiver started nothing.
     */
    private Intent completed(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static PackageInfo archive(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        return info;
    }

    @Test
    public void installsOnlyThisAppsPackageWithItsSignatures() {
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The installed app gets signature 0a0b. The archive at 54 keeps that signature but names
        // another package, and the one at 56 has the right package with 0c0d, so each mismatch
        // alone is refused.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // setPackageArchiveInfo is keyed by this same path, so the archive info is only found for
        // the file the download was sent to.
        String path = new File(AppConstants.appDirectory, "金陵网证.apk").getPath();
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/app.apk"))
                .setDestinationUri(Uri.fromFile(new File(path))));
        assertNull(completed(id)); // not finished: no file

        // Until the request is marked successful, the download counts as unfinished whatever
        // archive info exists.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertNull(completed(id)); // not a package
        packages.setPackageArchiveInfo(path, archive("com.other.app", "0a0b"));
        assertNull(completed(id));
        packages.setPackageArchiveInfo(path, archive(app.getPackageName(), "0c0d"));
        assertNull(completed(id));

        packages.setPackageArchiveInfo(path, archive(app.getPackageName(), "0a0b"));
        Intent install = completed(id);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent carries the download manager's own URI for the file, not the file
        // path.
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
        ShadowLooper.idleMainLooper();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
