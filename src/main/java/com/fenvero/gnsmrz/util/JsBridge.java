/*
 * Calls a named JavaScript function in a WebView with a single string argument. The argument is
 * escaped so it stays a valid single-quoted JS string literal. The call runs on the UI thread,
 * using loadUrl below KitKat and evaluateJavascript from KitKat on.
 */
package com.fenvero.gnsmrz.util;

import android.app.Activity;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * js和android之间的交互调用
 *
 */
public final class JsBridge {

    public static void callJsFunction(final Activity activity, final WebView webView,
                                      final String functionName, final String args) {
        // 转义参数，防止拼接进 js 字符串时被注入
        final String escapedArgs = args == null ? null : args.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        // WebView methods must be called on the UI thread, so the call is posted there from any
        // caller thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:" + functionName + "('" + escapedArgs + "')");
                } else {
                    // The function's return value is passed to an empty callback and ignored.
                    webView.evaluateJavascript(functionName + "('" + escapedArgs + "')", new ValueCallback() {
                        @Override
                        public void onReceiveValue(Object value) {

                        }
                    });
                }
            }
        });
    }
}
