/*
 * Shows the help dialog, whose four buttons all go through one click listener. Every click first
 * closes the dialog. Two of the buttons then open a web page in WebViewActivity2 by passing a URL
 * from ApiUrls. The other two buttons only close the dialog.
 */
package com.fenvero.gnsmrz.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

/**
 * 帮助提示弹出框
 */

public final class HelpDialog extends Dialog {
    Activity activity;
    String content;

    /**
     * Stores the activity so the click handlers can start WebViewActivity2 from it. The content is
     * stored but not used.
     */
    public HelpDialog(@NonNull Activity activity, String content) {
        // R.style.dialog is the theme used by every dialog in this package.
        super(activity, R.style.dialog);
        this.activity = activity;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_text);

        // Each id must exist in dialog_text, or findViewById returns null and setting the listener
        // throws a NullPointerException in onCreate.
        findViewById(R.id.btn_forgetpwd).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_faceLogin).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_help).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_cannel).setOnClickListener(this.clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal comes before the switch, so btn_forgetpwd, btn_cannel and any other id
            // only close the dialog.
            HelpDialog.this.dismiss();
            switch (v.getId()) {
                case R.id.btn_forgetpwd:
                    break;
                // Starts WebViewActivity2 from the stored activity, with ApiUrls.networkAddressUrl
                // passed under the extra key "url".
                case R.id.btn_faceLogin:
                    //跳转网络地址页面
                    HelpDialog.this.activity.startActivity(
                            new Intent(HelpDialog.this.activity, WebViewActivity2.class).putExtra("url", ApiUrls.networkAddressUrl)
                    );
                    break;
                // Same as the case above, but passes ApiUrls.cardHelpUrl under the same "url" key.
                case R.id.btn_help:
                    //跳转使用说明页面
                    HelpDialog.this.activity.startActivity(
                            new Intent(HelpDialog.this.activity, WebViewActivity2.class).putExtra("url", ApiUrls.cardHelpUrl)
                    );
                    break;
                default:
                    break;
            }
        }
    };
}
