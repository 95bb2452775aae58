/*
 * Hosts a WebView with JavaScript on and a JsBridge exposed to the pages. It loads either the
 * "url" extra or the user index page built from the stored token. Scan results arrive two ways.
 * onActivityResult turns a decoded QR code into an HtActivity launch and a failed one into an
 * error toast. ScanReceiver, registered in onCreate and unregistered in onDestroy, forwards the
 * stored scan parameter to the page. Back first walks the page history and leaves the screen only
 * when none is left.
 */
package com.fenvero.gnsmrz.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.util.AppUtils;
import com.fenvero.gnsmrz.util.ToastUtils;

/**
 * Web container for the logged-in pages. The pages call JsBridge under the name "android"; a
 * passed scene check after a scan is reported to the page through appScanCallback(app_scan_param).
 */
public class WebViewActivity2 extends BaseActivity {

    private WebView webView;
    /**
     * Kept so onDestroy can unregister the same instance; null before registration and after
     * unregistering.
     */
    private ScanReceiver scanReceiver;

    /**
     * HtActivity sends "app_receiver_scan" after the scene check of a scanned code passes.
     */
    private final class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The value passed to the page is read from AppSettings when the broadcast arrives,
            // not carried in the intent, so it is whatever was stored last.
            com.fenvero.gnsmrz.util.JsBridge.callJsFunction(WebViewActivity2.this, webView, "appScanCallback",
                    AppSettings.getInstance().getString("app_scan_param"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay in this WebView, so back can walk the page history.
        webView.setWebViewClient(new WebViewClient());
        // The unqualified JsBridge here resolves to this package's class, while the receiver above
        // calls com.fenvero.gnsmrz.util.JsBridge, a different class.
        webView.addJavascriptInterface(new JsBridge(this, webView), "android");

        String url = getIntent().getStringExtra("url");
        // Only a missing extra falls back to the index page; an empty string is loaded as given.
        if (url == null) {
            // The token is appended with no separator, so the index URL must already end where the
            // token belongs.
            url = ApiUrls.userIndexUrl + AppSettings.getInstance().getString("toke");
        }
        webView.loadUrl(url);

        scanReceiver = new ScanReceiver();
        // The receiver is registered only after loading starts, so a broadcast sent earlier is not
        // seen.
        registerReceiver(scanReceiver, new IntentFilter("app_receiver_scan"));
    }

    @Override
    public void onBackPressed() {
        // canGoBack can be true because links load inside this WebView.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on; the permission names are dropped.
        AppUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the QR scan started by JsBridge.goAppScan.
        if (requestCode == 0) {
            // A scan closed without extras shows nothing.
            if (data == null || data.getExtras() == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            // A result_type of 1 sends the decoded text to HtActivity. A result_type of 2 shows an
            // error toast. Any other value is ignored, and resultCode is never checked.
            if (bundle.getInt("result_type") == 1) {
                startActivity(new Intent(this, HtActivity.class)
                        .putExtra("type", "HtType_home_scan")
                        .putExtra("param", bundle.getString("result_string")));
            } else if (bundle.getInt("result_type") == 2) {
                ToastUtils.showToast(this, "解析二维码失败", AppConstants.errorStatus);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check is skipped if onCreate never registered the receiver. Clearing the field keeps
        // a second call from unregistering again, which would throw IllegalArgumentException.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }
}
