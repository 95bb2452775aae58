/*
 * Exposes native actions to JavaScript running in the WebView: the @JavascriptInterface methods
 * can be called from page script to close or open screens, show dialogs, write settings or start
 * an update check, all using the activity passed to the constructor as context. Permission-gated
 * actions follow one order: they first register an AppUtils.OnReadyListener whose onGranted starts
 * the real work, then start the permission flow through AppUtils.requestPermissions or, in
 * go_wz_register, through a local check that ends in AppUtils.notifyGranted. Screens started for a
 * result use request code 0 for the scanner and 1 for person authentication, so the host
 * activity's result handling can tell them apart.
 */
package com.fenvero.gnsmrz.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvero.gnsmrz.AppUpdate.AppUpdater;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.dialog.ShareDialog;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.loginV3.forgetpwd.SetNewPassword3Activity;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.fenvero.gnsmrz.register_wzj.ReadCardScanActivity;
import com.fenvero.gnsmrz.util.AppUtils;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.vondear.rxtool.RxActivityTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    Activity activity;
    WebView webView;

    /**
     * Keeps the activity that supplies the context for every intent, dialog and finish call below;
     * webView is stored alongside it.
     */
    public JsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }


    @JavascriptInterface
    public void go_wz_register() {
        // The listener is registered first because onGranted is the only place
        // ReadCardScanActivity is started; the code below then decides whether to ask for
        // permissions or report them as already granted.
        AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {
            @Override
            public void onGranted() {
                activity.startActivity(new Intent(activity, ReadCardScanActivity.class));
            }
        });
        // 申请尚未授予的权限，全部已授予时直接继续
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permissions stays null until the first missing permission is found, so null after
            // all five checks means nothing needs requesting. For example, with camera and fine
            // location denied the array holds those two and the request uses code 0.
            List<String> permissions = null;
            // Checks run against the static AppUtils.activity, not this bridge's activity.
            if (ContextCompat.checkSelfPermission(AppUtils.activity, "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                permissions = new ArrayList<>();
                permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(AppUtils.activity, "android.permission.READ_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(AppUtils.activity, "android.permission.CAMERA")
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add("android.permission.CAMERA");
            }
            if (ContextCompat.checkSelfPermission(AppUtils.activity, "android.permission.ACCESS_COARSE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add("android.permission.ACCESS_COARSE_LOCATION");
            }
            if (ContextCompat.checkSelfPermission(AppUtils.activity, "android.permission.ACCESS_FINE_LOCATION")
                    != PackageManager.PERMISSION_GRANTED) {
                if (permissions == null) {
                    permissions = new ArrayList<>();
                }
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }
            if (permissions != null) {
                String[] permissionArray = new String[permissions.size()];
                permissions.toArray(permissionArray);
                ActivityCompat.requestPermissions(AppUtils.activity, permissionArray, 0);
                // Returning here skips notifyGranted, so ReadCardScanActivity is not started from
                // this call.
                return;
            }
        }
        // Reached on API levels below 23, where the runtime checks are skipped, or when all five
        // permissions are already held.
        AppUtils.notifyGranted();
    }


    /**
     * 关闭现在的activity，返回首页
     */
    @JavascriptInterface
    public void backHome() {
        // The URL is userIndexUrl with the stored "toke" value appended. The current page finishes
        // after the new one is started.
        activity.startActivity(new Intent(activity, WebViewActivity2.class)
                .putExtra("url", ApiUrls.userIndexUrl + AppSettings.getInstance().getString("toke"))
                .putExtra("info", AppSettings.getInstance().getString("info"))
        );
        activity.finish();
    }

    @JavascriptInterface
    public void gobackActivity() {
        // Closes only the current page; nothing else is started.
        activity.finish();
    }

    /**
     * 不同意隐私政策，
     * 记录后关闭当前页面
     */
    @JavascriptInterface
    public void nonuseNow() {
        AppSettings.getInstance().put("AgreeToThePrivacyPolicy", false);
        activity.finish();
    }

    @JavascriptInterface
    public void goAppScan(String params) {
        // The scan parameter is saved in settings rather than put on the intent, and this happens
        // before the permission flow starts.
        AppSettings.getInstance().put("app_scan_param", params);
        AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {
            @Override
            public void onGranted() {
                // Request code 0 identifies the scanner result when it comes back to the host
                // activity's onActivityResult.
                activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 0);
            }
        });
        AppUtils.requestPermissions();
    }

    @JavascriptInterface
    public void goPersonAuth(String params) {
        // Starts authentication directly with request code 1 and no permission step, passing the
        // raw params string and a fixed type.
        Intent intent = new Intent(activity, HtActivity.class);
        intent.putExtra("type", "HtType_yqjc_entourage");
        intent.putExtra("param", params);
        activity.startActivityForResult(intent, 1);
    }

    @JavascriptInterface
    public void goAppHt(final String htParam) {
        // htParam is final so that the anonymous listener can capture it; the activity starts
        // without a result once onGranted fires.
        AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {
            @Override
            public void onGranted() {
                activity.startActivity(new Intent(activity, HtActivity.class)
                        .putExtra("param", htParam)
                        .putExtra("type", "HtType_home_ewm"));
            }
        });
        AppUtils.requestPermissions();
    }

    @JavascriptInterface
    public void checkUpVersion() {
        HttpHelper httpHelper = new HttpHelper();
        CodeResponse codeResponse = new CodeResponse();
        httpHelper.doGet(ApiUrls.updateJsonUrl, new ResponseCallback(activity, codeResponse, "版本更新", false) {
            @Override
            protected final void onData(String response) throws JSONException {
                // The body is trimmed before parsing, then data.version is read as an int; a
                // missing data object or version field makes the getters throw JSONException out
                // of onData.
                String realData = response.trim();
                JSONObject object = new JSONObject(realData);
                JSONObject data = object.getJSONObject("data");
                int version = data.getInt("version");
                data.getString("url");
                // The server version is compared against the fixed value 18: a server version of
                // 19 starts the permission flow and then AppUpdater, while 18 or lower shows the
                // up-to-date message.
                int currentVersionCode = 18;
                if (version > currentVersionCode) {
                    AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {
                        @Override
                        public void onGranted() {
                            new AppUpdater(activity);
                        }
                    });
                    AppUtils.requestPermissions();
                } else {
                    showMessage("已经是最新版本了", "");
                }
            }
        });
    }

    @JavascriptInterface
    public void shareToApp() {
        ShareDialog dialog = new ShareDialog(activity);
        // The gravity is set on the dialog window before show, so the dialog opens anchored to the
        // bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    @JavascriptInterface
    public void quitApp() {
        // Logout needs confirmation: the positive button finishes this page and then starts
        // Register2Activity, while the negative one only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("您确定要退出登录吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        activity.startActivity(new Intent(activity, Register2Activity.class));
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @JavascriptInterface
    public void quitAppNow(String msg) {

        // TextUtils.isEmpty treats both null and an empty string as empty, so neither one shows a
        // toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(activity, msg, "");
        }

        MiscUtils.logLong("session 失效，退出到登录页面。", "");


        // Unlike quitApp there is no confirmation; the move to Register2Activity and the finishing
        // of activities are handed to RxActivityTool.
        RxActivityTool.skipActivityAndFinishAll(activity, Register2Activity.class);

    }

    @JavascriptInterface
    public void goAppResetPwd(String pwd, String msg) {
        MiscUtils.logLong("code:" + pwd, "msg:" + msg);
        // pwd acts as a status code: only the exact string "0" opens the reset screen with type
        // forgetpwd, and any other value shows msg in a dialog. pwd must be non-null because
        // equals is called on it.
        if (pwd.equals("0")) {

            activity.startActivity(new Intent(activity, SetNewPassword3Activity.class)
                    .putExtra("type", "forgetpwd")
            );
        } else {

            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage(msg)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

        }
    }


}
