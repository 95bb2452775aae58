/*
 * Callback for OkHttpUtils string requests that adds a connectivity warning and an optional
 * spinner around each call, then feeds the body to a ResponseParser. Successful bodies reach
 * onData, which subclasses override; parser errors, other exceptions and transport failures become
 * toasts. The library calls onBefore, then onResponse or onError, then onAfter, which dismisses
 * the spinner.
 */
package com.fenvero.gnsmrz.api.response;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxNetTool;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class ResponseCallback extends StringCallback {
    private ProgressDialog progressDialog;
    private final String tag;
    private final ResponseParser parser;
    protected Context context;
    /**
     * Unboxed in onBefore, so passing null to the four-argument constructor fails there.
     */
    private Boolean showProgress = true;

    public ResponseCallback(Context context, ResponseParser parser, String tag) {
        this.context = context;
        this.parser = parser;
        this.tag = tag;
    }

    public ResponseCallback(Context context, ResponseParser parser, String tag, Boolean showProgress) {
        this.context = context;
        this.parser = parser;
        this.tag = tag;
        this.showProgress = showProgress;
    }

    /**
     * Does nothing by default; a JSONException thrown by an override is caught in handleResponse
     * and reported as a parse failure.
     */
    protected void onData(String json) throws JSONException {
    }

    protected final void showMessage(String msg, String type) {
        ToastUtils.showToast(context, msg, type);
    }

    public void handleResponse(String response, int id) {
        MiscUtils.logLong(tag, "[网络数据" + parser.getClass() + "]:" + response);
        // A null or empty body stops here with a warning, so the parser never sees it.
        if (response == null || response.length() <= 0) {
            showMessage("[" + tag + "]:没有加载到数据", AppConstants.warnStatus);
            return;
        }
        try {
            parser.parse(response);
            // 只有返回码等于成功码时才回调 onData
            if (parser.getCode().equals(parser.getSuccessCode())) {
                onData(response);
            }
        } catch (ResponseException e) {
            MiscUtils.logLong(tag, e.getMessage());
            showMessage("[" + tag + "]:" + e.getMessage(), AppConstants.errorStatus);
        } catch (Exception e) {
            e.printStackTrace();
            showMessage("[" + tag + "-数据解析失败]:" + e.toString(), AppConstants.errorStatus);
            MiscUtils.logLong(tag, parser.getClass() + ":数据解析失败:" + e.toString());
        }
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        // The field stays null when showProgress was off, so this check covers that case.
        boolean flag = progressDialog != null && progressDialog.isShowing();
        if (flag) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);

        // Only a warning; the request still goes ahead.
        if (!RxNetTool.isConnected(context)) {
            showMessage("网络异常！请检查您的网络...", AppConstants.errorStatus);
        }
        if (showProgress) {
            // This local shadows the field, but getProgressDialog stores the dialog in the field,
            // which lets onAfter dismiss it; one dialog is reused across calls with this callback.
            ProgressDialog progressDialog = getProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onError(Call call, Response response, Exception e, int id) {
        String errMessage;
        String exception = e.toString();
        MiscUtils.logLong("[-----" + tag + "---onError-----]:", exception);
        // Matched by substring of toString and checked in order, so an exception whose text
        // contains several of these names gets the first matching message.
        if (exception.contains("ConnectException"))
            errMessage = "网络异常！请检查您的网络...,详情" + exception;
        else if (exception.contains("SocketTimeoutException"))
            errMessage = "网络链接超时,详情" + exception;
        else if (exception.contains("RuntimeException"))
            errMessage = "[" + tag + "网络连接异常]：" + exception;
        else
            errMessage = "[" + tag + "-错误提示]：" + e.toString();

        showMessage(errMessage, AppConstants.errorStatus);
    }

    @Override
    public void onResponse(String response, int id) {
        handleResponse(response, id);
    }

    private ProgressDialog getProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        return progressDialog;
    }
}
