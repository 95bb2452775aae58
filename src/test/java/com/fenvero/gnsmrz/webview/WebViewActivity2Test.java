/*
 * Robolectric checks of WebViewActivity2 driven through the JsBridge that it registers on its
 * WebView under the name "android". open() builds a new screen for a URL and replaces the activity
 * and webView fields, so the helpers always act on the newest screen. answer() replies to the last
 * permission request, scan() runs the QR capture screen on a generated frame and returns its
 * result, and next() takes starts from the current activity's queue.
 */
package com.fenvero.gnsmrz.webview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Gravity;
import android.webkit.WebView;

import com.fenvero.gnsmrz.AppUpdate.DownloadDialog;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.dialog.ShareDialog;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.loginV3.forgetpwd.SetNewPassword3Activity;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.fenvero.gnsmrz.register_wzj.ReadCardScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import stub.server.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivity2Test {
    private WebViewActivity2 activity;
    private WebView webView;

    private JsBridge open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity2.class).putExtra("url", url);
        activity = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webview);
        // The bridge is the object registered as the page's "android" JavaScript interface.
        return (JsBridge) shadowOf(webView).getJavascriptInterface("android");
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the last permission request as the user would, and returns what it asked for. */
    private String[] answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The same result goes to every requested permission; queued starts are cleared first, so
        // next() sees only what this answer triggers.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestedPermissions;
    }

    @Test
    public void showsHomeOrGivenPageWithBridgeAndGoesBackInHistory() {
        // With no URL the screen opens the user index page with the "toke" value appended.
        AppSettings.getInstance().put("toke", "T1");
        assertNotNull(open(null));
        assertEquals(ApiUrls.userIndexUrl + "T1", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(open("http://127.0.0.1/page"));
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        // When the page can go back, back goes back in its history and leaves the screen open.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wzRegisterAsksPermissionsThenOpensCardReaderAndToastsOnDenial() {
        open(null).go_wz_register();
        // The request is answered twice: a denial gives a toast and no start, then a grant opens
        // the card reader.
        assertTrue(Arrays.asList(answer(PackageManager.PERMISSION_DENIED)).containsAll(Arrays.asList(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION")));
        assertEquals("权限检测失败，将影响后续使用，请检查应用权限设置", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(ReadCardScanActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Scans with the capture screen and hands its result back as the system would. */
    private void scan(String text) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // A null text leaves the capture screen with back, as a cancelled scan.
        if (text == null) {
            capture.onBackPressed();
        } else {
            // surfaceCreated opens the capture screen's camera, which is then read from its
            // private "camera" field to learn the preview size.
            capture.surfaceCreated(null);
            Field field = CaptureActivity.class.getDeclaredField("camera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(capture);
            Camera.Size size = camera.getParameters().getPreviewSize();
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
            // An NV21 frame is a width*height Y plane followed by half as many chroma bytes; for a
            // 4x2 preview that is 8 + 4 = 12 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            for (int i = 0; i < size.width * size.height; i++) {
                // Byte i is pixel (i % width, i / width): dark QR modules get luminance 0 and
                // light ones 255; chroma stays zero.
                frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
            }
            // Delivering the frame to the preview callback makes the capture screen decode it and
            // finish.
            shadowOf(camera).invokePreviewCallback(frame);
        }
        assertTrue(capture.isFinishing());
        // The capture screen's result code and data go back to the web screen, as the system would
        // deliver them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanOpensSceneCheckAndPassedCheckCallsPageWithEscapedParam() throws Exception {
        // Quote, backslash and newline check the escaping when the param is put back into
        // JavaScript.
        String param = "a'b\\c\nd";
        open(null).goAppScan(param);
        // The param is saved before scanning, so it can be sent to the page after the check result
        // comes back.
        assertEquals(param, AppSettings.getInstance().getString("app_scan_param"));
        answer(PackageManager.PERMISSION_GRANTED);
        scan("scene-42");
        Intent check = next();
        assertEquals(HtActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("HtType_home_scan", check.getStringExtra("type"));
        assertEquals("scene-42", check.getStringExtra("param"));
        // The broadcast triggers the page callback; idling the main looper delivers it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("app_receiver_scan"));
        ShadowLooper.idleMainLooper();
        // Inside the single-quoted JS string, ' becomes \', \ becomes \\ and the newline becomes
        // \n.
        assertEquals("appScanCallback('a\\'b\\\\c\\nd')", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void failedScanToasts() throws Exception {
        open(null).goAppScan("p");
        answer(PackageManager.PERMISSION_GRANTED);
        scan(null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void personAuthAndHtOpenFaceCheck() {
        // Permissions are granted up front, so the bridge calls start screens at once with no
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        JsBridge page = open(null);
        page.goPersonAuth("p1");
        ShadowActivity.IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HtActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals("HtType_yqjc_entourage", auth.intent.getStringExtra("type"));
        assertEquals("p1", auth.intent.getStringExtra("param"));
        page.goAppHt("p2");
        Intent ht = next();
        assertEquals("HtType_home_ewm", ht.getStringExtra("type"));
        assertEquals("p2", ht.getStringExtra("param"));
    }

    @Test
    public void newerVersionStartsUpdaterAfterPermissionsElseToastsUpToDate() throws Exception {
        // The usual backend's URL is kept, so the finally block can point back to it.
        String base = TestSupport.backend().baseUrl();
        JsBridge page = open(null);
        page.checkUpVersion();
        // The version check runs in the background, so the permission request appears later.
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        answer(PackageManager.PERMISSION_GRANTED);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // A second server is started just for the up-to-date case; the finally block restores the
        // URLs and stops it, so later checks still use the usual backend.
        BackendServer same = BackendServer.start(0, 18);
        BackendServer.pointApiUrlsAt(same.baseUrl());
        try {
            page.checkUpVersion();
            TestSupport.waitFor(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.pointApiUrlsAt(base);
            same.stop();
        }
    }

    @Test
    public void pageClosesSharesAndLeaves() {
        AppSettings.getInstance().put("toke", "T1");
        // backHome reopens this screen on the home URL and finishes the current one.
        open(null).backHome();
        Intent home = next();
        assertEquals(WebViewActivity2.class.getName(), home.getComponent().getClassName());
        assertEquals(ApiUrls.userIndexUrl + "T1", home.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        open(null).gobackActivity();
        assertTrue(activity.isFinishing());
        AppSettings.getInstance().put("AgreeToThePrivacyPolicy", true);
        // nonuseNow withdraws privacy-policy consent and closes the screen.
        open(null).nonuseNow();
        assertFalse(AppSettings.getInstance().getBoolean("AgreeToThePrivacyPolicy"));
        assertTrue(activity.isFinishing());

        open(null).shareToApp();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        // The share dialog sits at the bottom of the window.
        assertEquals(Gravity.BOTTOM, share.getWindow().getAttributes().gravity);

        open(null).quitApp();
        // Confirming runs work posted to the main looper, which idleMainLooper lets finish before
        // the start is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Register2Activity.class.getName(), next().getComponent().getClassName());

        open(null).quitAppNow("登录已失效");
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        Intent login = next();
        assertEquals(Register2Activity.class.getName(), login.getComponent().getClassName());
        // The login screen is opened with CLEAR_TASK, so the old screens are dropped.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Toasts are reset so the empty-message case cannot be confused with the toast shown just
        // before.
        ShadowToast.reset();
        open(null).quitAppNow("");
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void resetPasswordOpensOnZeroElseShowsMessage() {
        JsBridge page = open(null);
        // Result "0" opens the reset screen in forgetpwd mode; any other result shows the message
        // in an alert and starts nothing.
        page.goAppResetPwd("0", "");
        Intent reset = next();
        assertEquals(SetNewPassword3Activity.class.getName(), reset.getComponent().getClassName());
        assertEquals("forgetpwd", reset.getStringExtra("type"));
        page.goAppResetPwd("1", "账号未注册");
        assertEquals("账号未注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(next());
    }
}
