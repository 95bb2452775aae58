/*
 * Drives AppUpdater under Robolectric against HTTP answers and checks its dialog, toasts and
 * download requests. Each AppUpdater starts its update check when it is constructed, and the tests
 * poll with TestSupport.waitFor until the result shows. The second test points the static
 * ApiUrls.updateJsonUrl at one-off local servers and restores it in finally, so later tests see
 * the normal address.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    /** A one-answer server for update answers the backend stand-in does not give; returns its url. */
    public static String serve(byte[] body) throws Exception {
        // Port 0 lets the system pick a free port; the server is never stopped and answers every
        // path with the same body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The length passed is the body's byte count, so the response is sent with a fixed
            // Content-Length.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static DownloadDialog shownDialog() throws Exception {
        // The dialog appears only after the update answer arrives, so the test waits for it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        return (DownloadDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        String base = TestSupport.backend().baseUrl();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdater updater = new AppUpdater(activity);
        DownloadDialog dialog = shownDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复已知问题，提升使用体验。",
                ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().trim());

        // A file already at the download target; the download click is expected to delete it.
        File apk = new File(AppConstants.appDirectory, "金陵网证.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
        // The shadow numbers downloads from 0, the system from 1: take 0 with another download.
        activity.getSystemService(DownloadManager.class).enqueue(new DownloadManager.Request(Uri.parse(base)));
        dialog.okButton.performClick();
        long first = updater.downloadId;
        // A second click is expected to remove the first request and enqueue a new one with a new
        // id.
        dialog.okButton.performClick();
        assertFalse(apk.exists());
        assertFalse(dialog.isShowing());
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertNull(downloads.getRequest(first));
        DownloadManager.Request request = downloads.getRequest(updater.downloadId);
        // The request must point at download/app.apk under the base url and save to the prepared
        // file.
        assertEquals(Uri.parse(base + "/download/app.apk"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(apk), shadowOf(request).getDestination());

        // Reshown to check that cancel on an optional update only closes the dialog and leaves the
        // activity running.
        dialog.show();
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void equalVersionMustUpdateAndMissingData() throws Exception {
        String url = ApiUrls.updateJsonUrl;
        // A prefix left open so each answer can append its data field and closing brace.
        String ok = "{\"code\":\"0\",\"msg\":\"成功\"";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            ApiUrls.updateJsonUrl = serve((ok + ",\"data\":{\"version\":18,\"url\":\"u\",\"description\":\"d\"}}").getBytes("UTF-8"));
            AppUpdater equal = new AppUpdater(activity);
            // Waiting on remoteVersion confirms the answer was parsed before the check that no
            // dialog came up.
            TestSupport.waitFor(() -> equal.remoteVersion == 18);
            assertNull(ShadowDialog.getLatestDialog());

            // An answer without a data field must produce the error toast and no dialog.
            ApiUrls.updateJsonUrl = serve((ok + "}").getBytes("UTF-8"));
            new AppUpdater(activity);
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[版本更新-数据解析失败]"));
            assertNull(ShadowDialog.getLatestDialog());

            // must set to "1" makes the update forced, so cancelling finishes the activity.
            ApiUrls.updateJsonUrl = serve((ok + ",\"data\":{\"version\":19,\"url\":\"u\",\"description\":\"d\",\"must\":\"1\"}}").getBytes("UTF-8"));
            new AppUpdater(activity);
            DownloadDialog dialog = shownDialog();
            dialog.cancelButton.performClick();
            assertTrue(activity.isFinishing());
        } finally {
            ApiUrls.updateJsonUrl = url;
        }
    }
}
