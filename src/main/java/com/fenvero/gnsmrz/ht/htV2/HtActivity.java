/*
 * Runs a silent face liveness check and sends the captured face to the server for the flow named
 * by the "type" intent extra. onPostCreate sets the title and step bar for that flow and starts a
 * 10-second countdown, and the parent then calls onResult with the frame and verdict. A live face
 * is shrunk to about 30 KB, PNG-encoded and Base64-encoded into photoBase64. The code then either
 * calls changePassword or uploads the photo through HttpHelper, and a callback for each branch
 * decides which screen comes next. entryType, photoBase64 and codeResponse are shared between
 * these steps.
 */
package com.fenvero.gnsmrz.ht.htV2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.Base64Util;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.ht.BitmapUtils;
import com.fenvero.gnsmrz.ht.ErrorMessages;
import com.fenvero.gnsmrz.loginV3.forgetpwd.SetNewPassword3Activity;
import com.fenvero.gnsmrz.register.SetPasswordActivity;
import com.fenvero.gnsmrz.register_wzj.PhoneSMSActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxtool.RxTool;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tipsView, context, showMessage and initEngine are used here but not declared, so they are
 * inherited from the LivenessActivity hierarchy.
 */
public class HtActivity extends LivenessActivity {
    Button submitButton;
    /**
     * Holds the frame from the most recent onResult; it is overwritten on every result, live or
     * not.
     */
    Bitmap lastFaceBitmap;
    private TextView countDownView,titleView;
    /**
     * Replaced with a new instance before each request and given to the callback's constructor, so
     * each response is read from its own object.
     */
    private CodeResponse codeResponse;
    /**
     * Written in onResult before any upload or changePassword call; changePassword reads it as its
     * photo parameter, so it must only run after a live result.
     */
    private String photoBase64;
    private LinearLayout stepContainer;
    private ImageButton backButton;
    /**
     * entryType selects the UI and the upload branch. token and userInfo are filled only by the
     * scan-face login response.
     */
    private String entryType,token,userInfo;


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // RxTool is initialised here because startCountDown, called at the end of this method,
        // uses RxTool.countDown.
        RxTool.init(this);
        backButton = (ImageButton) findViewById(R.id.Back);
        titleView = (TextView) findViewById(R.id.titleName);
        stepContainer = (LinearLayout)findViewById(R.id.StepContent);
        countDownView = (TextView) findViewById(R.id.numTimeTextView);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setText("检测中...");
        // The button stays disabled while detection runs and is re-enabled only in onResult.
        submitButton.setEnabled(false);
        // The 10000 ms detection timeout matches the 10000 ms countdown, so the on-screen timer
        // and the detector run out together.
        SilentLivenessApi.setDetectTimeout(10000);
        Intent intent = getIntent();
        entryType = intent.getStringExtra("type");

        // The null checks keep equals from being called on a missing extra. Each known type sets
        // its own title, and most of them hide the step bar.
        if (entryType != null && entryType.equals("forgetpwd")) {
            titleView.setText("新密码设置");
            stepContainer.setVisibility(View.GONE);
        } else if (entryType != null && entryType.equals("HtType_scanface")) {
            titleView.setText("刷脸登录");
            stepContainer.setVisibility(View.GONE);
        } else if (entryType != null && entryType.equals("HtType_wz_register")) { //微站注册
            titleView.setText(R.string.wz_register_titlename);

            // The old children are cleared before the step layout is added, so repeated inflation
            // never stacks views. The container keeps its visibility.
            stepContainer.removeAllViews();
            View stepView = getLayoutInflater().inflate(R.layout.public_wz_register_step_content_two, null);
            stepContainer.addView(stepView);
        } else if (entryType != null && (entryType.equals("HtType_home_ewm")||entryType.equals("HtType_home_scan"))) {
            titleView.setText("网证认证");
            stepContainer.setVisibility(View.GONE);
        } else if (entryType != null && entryType.equals("HtType_yqjc_entourage")) { //随行人员验证
            titleView.setText("随行人员验证");
            stepContainer.setVisibility(View.GONE);
        }else {
            titleView.setText("注册");
            stepContainer.setVisibility(View.VISIBLE);
        }

        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any detection still running is cancelled before initEngine is called, so a retry
                // does not overlap the previous attempt.
                SilentLivenessApi.cancel();
                initEngine();
                startCountDown();
                submitButton.setText("检测中...");
                submitButton.setEnabled(false);
                tipsView.setText(getString(R.string.ht_msg));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first attempt starts automatically. Later attempts start only from the submit
        // button.
        startCountDown();
    }

    final void startCountDown() {
        // Runs for 10000 ms with a tick every 1000 ms, which gives ten updates. The last argument
        // is the text passed for the finished state.
        RxTool.countDown(countDownView, 10000, 1000, "剩余0s");
    }

    //重写回调
    @Override
    public final void onResult(Bitmap bitmap, int isLive, int errorCode) {
        lastFaceBitmap = bitmap;
        // The button is enabled for every outcome. After a failure it becomes the retry control,
        // and its click handler disables it again.
        submitButton.setEnabled(true);

        // Only isLive 0 counts as a live face. Both 1 and 2 show the same retry text and the error
        // for the code.
        if (isLive == 0) {
            submitButton.setText("信息采集成功,正在认证...");
            tipsView.setText("信息采集成功,正在认证...");
        } else if (isLive == 1) {
            submitButton.setText("点击重新检查");
            tipsView.setText("检测错误");
            ErrorMessages.getErrorMessage(context,errorCode);
        } else if (isLive == 2) {
            submitButton.setText("点击重新检查");
            tipsView.setText("检测错误");
            ErrorMessages.getErrorMessage(context,errorCode);
        }

        if (isLive == 0) {

            // Shrinks the frame until its PNG encoding is at most 30 KB, by scaleImageToKb's
            // integer-KB measure, to keep the upload small.
            Bitmap faceBitmap = scaleImageToKb(lastFaceBitmap, 30);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            faceBitmap.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] ba = bao.toByteArray();

            photoBase64 = Base64Util.encode(ba);

            //  属于忘记密码界面
            if (entryType != null && entryType.equals("forgetpwd")) {
                changePassword();
                return;
            }

            HttpHelper httpHelper = new HttpHelper("场景认证");
            codeResponse = new CodeResponse();
            if (entryType != null && (entryType.equals("HtType_home_ewm")|| entryType.equals("HtType_home_scan"))) {
                // The "param" extra is forwarded unchanged as the code identifier. Success either
                // notifies a receiver or opens the QR link page.
                httpHelper.uploadFaceCode(getIntent().getStringExtra("param"), photoBase64, new ResponseCallback(context, codeResponse, "场景认证") {

                    @Override
                    public void handleResponse(String s, int id) {
                        super.handleResponse(s, id);
                        if (codeResponse.code.equals("0")) {
                            showMessage("验证通过！", AppConstants.successStatus);
                            // For a scan entry, the "app_receiver_scan" broadcast tells the
                            // launching side that the check passed, and this screen closes. An ewm
                            // entry instead opens WebViewActivity2 on linkQrCodeUrl.
                            if (entryType != null && entryType.equals("HtType_home_scan")) {
                                Intent dataIntent = new Intent();
                                dataIntent.setAction("app_receiver_scan");
                                sendBroadcast(dataIntent);
                                finish();
                            }else {
                                startActivity(new Intent(context, WebViewActivity2.class).putExtra("url", ApiUrls.linkQrCodeUrl));
                            }
                        } else {
                            submitButton.setText("点击重新检查");
                            tipsView.setText(codeResponse.message);
                        }
                    }
                });
            }else if (entryType != null && entryType.equals("HtType_home_scan")) {
                httpHelper.uploadFaceCode(getIntent().getStringExtra("param"), photoBase64, new ResponseCallback(context, codeResponse, "场景认证") {
                    @Override
                    public void handleResponse(String s, int id) {
                        super.handleResponse(s, id);
                        if (codeResponse.code.equals("0")) {
                            showMessage("验证通过！", AppConstants.successStatus);
                            if (entryType != null && entryType.equals("HtType_home_scan")) {
                                return;
                            }
                            startActivity(new Intent(context, WebViewActivity2.class).putExtra("url", ApiUrls.linkQrCodeUrl));
                        } else {
                            submitButton.setText("点击重新检查");
                            tipsView.setText(codeResponse.message);
                        }
                    }
                });
            } else if (entryType != null && entryType.equals("HtType_yqjc_entourage")) { //随行人员验证
                // Companion verification uses uploadFace with the raw "param" extra, not the
                // encrypted identity JSON built in the default branch below.
                httpHelper.uploadFace(getIntent().getStringExtra("param"), photoBase64, new ResponseCallback(context, codeResponse, "场景认证") {
                    @Override
                    public void handleResponse(String s, int id) {
                        super.handleResponse(s, id);
                        if (codeResponse.code.equals("0")) {
                            showMessage("验证通过！", AppConstants.successStatus);
                            if (entryType != null && entryType.equals("HtType_home_scan")) {
                                return;
                            }
                            startActivity(new Intent(context, WebViewActivity2.class).putExtra("url", ApiUrls.linkQrCodeUrl));
                        } else {
                            submitButton.setText("点击重新检查");
                            tipsView.setText(codeResponse.message);
                        }
                    }
                });
            } else {
                // The default flows identify the user by the identity and name saved in
                // AppSettings. If put throws, the JSON is sent without the failing field.
                JSONObject json = new JSONObject();
                try {
                    json.put("identityId", AppSettings.getInstance().getString("identity"));
                    json.put("userName", AppSettings.getInstance().getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MiscUtils.logLong("[场景认证 -参数]",json.toString());
                MiscUtils.logLong("[场景认证 -参数]",CryptoUtil.encrypt(json.toString()));
                // The identity JSON is sent encrypted with CryptoUtil.encrypt, next to the plain
                // Base64 photo.
                httpHelper.uploadFace(CryptoUtil.encrypt(json.toString()), photoBase64, new ResponseCallback(context, codeResponse, "场景认证") {
                    @Override
                    public void handleResponse(String s, int id) {
                        super.handleResponse(s, id);
                        if (codeResponse.code.equals("0")) {

                            if (entryType != null && entryType.equals("forgetpwd")) {
                                changePassword();
                            } else if (entryType != null && entryType.equals("HtType_wz_register")) {
                                // The Base64 face is saved under "face" so the later registration
                                // steps can reuse it, and then the SMS step opens.
                                AppSettings.getInstance().putString("face",photoBase64);
                                startActivity(new Intent(context, PhoneSMSActivity.class));
                            } else if (entryType != null && entryType.equals("HtType_scanface")) {
                                try {
                                    // Token and info come from the response's "data" object and
                                    // are trimmed. If parsing fails, the values from the previous
                                    // call stay in the fields.
                                    JSONObject jsonObject = new JSONObject(s);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    token = data.getString("token").trim();
                                    userInfo = data.getString("info").trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("url", ApiUrls.qrIndexUrl + token);
                                bundle.putString("info", userInfo);
                                bundle.putString(AppConstants.channelKey, "11");
                                // The token is stored under the key "toke", exactly as written,
                                // together with the info and the channel "11" in the bundle.
                                // skipActivityAndFinishAll then opens the web view.
                                AppSettings.getInstance().putString("toke", token);
                                AppSettings.getInstance().putString("info", userInfo);
                                RxActivityTool.skipActivityAndFinishAll(context,WebViewActivity2.class,bundle);
                            } else {
                                // Any other successful flow, including the default registration,
                                // continues to SetPasswordActivity.
                                showMessage("验证通过,请设置密码！", AppConstants.successStatus);

                                Intent intent = new Intent();
                                intent.setClass(context, SetPasswordActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            submitButton.setText("点击重新检查");
                            tipsView.setText(codeResponse.message);
                        }
                    }

                    // Only this branch overrides onError. A transport failure resets the button to
                    // its retry text here, in addition to the base handling.
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        super.onError(call, response, e, id);
                        submitButton.setText("点击重新检查");
                        tipsView.setText("检测错误");
                    }
                });
            }
        }
    }

    private void changePassword() {
        HttpHelper httpHelper = new HttpHelper("修改密码");
        codeResponse = new CodeResponse();
        // Info and the plain password were saved to AppSettings by earlier screens and are read
        // here at call time.
        String info = AppSettings.getInstance().getString("info");
        String password = AppSettings.getInstance().getString("password");
        // Channel "11" picks CryptoUtil.encrypt; every other channel uses encryptV2. The
        // server receives the same channel value below, so both must agree.
        if (AppSettings.getInstance().getString(AppConstants.channelKey).equals("11")) {
            password = CryptoUtil.encrypt(password);
        } else {
            password = CryptoUtil.encryptV2(password);
        }
        String photo = photoBase64;

        // Gets its own CodeResponse. The extra true flag is specific to this request, and the
        // other requests do not pass it.
        ResponseCallback responseCallback =  new ResponseCallback(context, codeResponse, "修改密码",true) {
            @Override
            public void handleResponse(String s, int id) {
                super.handleResponse(s, id);
                try {
                    // The result is decided from the raw response string's "code" field, not from
                    // codeResponse.
                    JSONObject obj = new JSONObject(s);
                    String code = obj.optString("code");

                    // Code "500200" shows the server's msg as info and closes only this screen.
                    // Any code other than this or "0" leaves the screen open and changes nothing
                    // here.
                    if (code.equals("500200")) {
                        showMessage(obj.optString("msg"), AppConstants.infoStatus);
                        finish();
                        return;
                    }
                    if (code.equals("0")) {
                        showMessage("密码修改成功!", AppConstants.successStatus);
                        finish();
                        // On success this screen closes, and so does the earlier password-reset
                        // screen through its static instance, which returns the user past both.
                        SetNewPassword3Activity.instance.finish();
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Only info is logged. The password and photo are masked with asterisks.
        MiscUtils.logLong("[" + httpHelper.serviceName + "-参数解密]",info + ":***:***");

        // The connect and read timeouts are 500000 ms, which is about 8.3 minutes. The write
        // timeout is 50000 ms, or 50 seconds. The request is tagged with httpHelper.
        OkHttpUtils.post()
                .tag(httpHelper)
                .url(ApiUrls.updatePwdUrl)
                .addParam("channel", AppSettings.getInstance().getString(AppConstants.channelKey))
                .addParam("info", info)
                .addParam("password", password)
                .addParam("photo", photo)
                .build()
                .connTimeOut(500000)
                .readTimeOut(500000)
                .writeTimeOut(50000)
                .execute(responseCallback);
    }

    // bitmap放大缩小至指定大小
    private Bitmap scaleImageToKb(Bitmap bitmap, double maxSize) {
        // Returns null for a missing or recycled bitmap, so callers that go on to use the result
        // need a live bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        int length = BitmapUtils.toPngBytes(bitmap).length / 1024;
        // Size is measured in whole KB by integer division, so a 30,900-byte PNG counts as 30 and
        // passes a limit of 30. The loop repeats because PNG size is only roughly proportional to
        // pixel count.
        while (length > maxSize) {
            // Each side is divided by the square root of the ratio, so the pixel count shrinks by
            // about the ratio. For example, 120 KB against 30 gives a ratio of 4 and a root of 2,
            // so 640x480 becomes 320x240.
            double ratio = length / maxSize;
            double newWidth = bitmap.getWidth() / Math.sqrt(ratio);
            double newHeight = bitmap.getHeight() / Math.sqrt(ratio);
            bitmap = scaleBitmap(bitmap, newWidth, newHeight);
            length = BitmapUtils.toPngBytes(bitmap).length / 1024;
        }
        return bitmap;
    }

    //对Bitmap进行等比例缩放
    private Bitmap scaleBitmap(Bitmap bitmap, double width, double height) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Rejects non-positive targets, since a zero or negative scale factor cannot produce a
        // valid bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height are scaled independently. scaleImageToKb divides both by the same
        // factor, which keeps the aspect ratio.
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);
        // The whole source is transformed by the matrix, so the result is about width x height.
        // The true flag turns on filtering, which smooths the downscaled face.
        return Bitmap.createBitmap(bitmap, 0, 0, (int) bitmapWidth, (int) bitmapHeight, matrix, true);
    }
}
