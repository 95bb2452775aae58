// Stand-in for com.vondear.rxui.activity.ActivityWebView: a plain screen whose content is a WebView.
package com.vondear.rxui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class ActivityWebView extends Activity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
    }
}
