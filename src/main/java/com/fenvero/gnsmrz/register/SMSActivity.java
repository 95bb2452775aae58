/*
 * Lets the user request an SMS code for a phone number and then verify it, as the step
 * RegisterActivity opens after identity checks. Both buttons require 11 characters accepted by
 * RxDataTool.isNumber before posting encrypted JSON: the send button to the send-SMS URL, submit
 * with the code to the code-validation URL. A send whose reply code is 0 starts a countdown on the
 * send button; a verified code stores the phone in AppSettings and runs the same storage and
 * camera permission check as InputSMSActivity. The isNameMode flag from the Intent then chooses
 * the next screen: SetPasswordActivity when true, HtActivity otherwise.
 */
package com.fenvero.gnsmrz.register;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText smsCodeInput;
    Button sendCodeButton;
    private Button submitButton;
    /**
     * Reassigned by every send and every submit, so it only ever points at the newest request.
     */
    CodeResponse smsRequest;
    /**
     * Read once in onCreate from the isNameMode extra, false when the extra is absent.
     */
    boolean nameMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);

        nameMode = getIntent().getBooleanExtra("isNameMode", false);
        phoneInput = findViewById(R.id.etPhone);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        titleText.setText("注册");
        smsCodeInput = findViewById(R.id.SMScode);
        sendCodeButton = findViewById(R.id.BtnSMS);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.BtnSMS:
                // Example: 10 digits fails the length check; 11 characters containing a letter
                // pass the length check but fail RxDataTool.isNumber.
                String sendPhone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(sendPhone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                } else if (sendPhone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                } else if (!RxDataTool.isNumber(sendPhone)) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper sendHelper = new HttpHelper("获取验证码");
                smsRequest = new CodeResponse();
                // Submit may replace the field before this reply comes, so the callback keeps its own.
                final CodeResponse sendRequest = smsRequest;
                JSONObject sendJson = new JSONObject();
                try {
                    sendJson.put("phone", sendPhone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendHelper.post(CryptoUtil.encrypt(sendJson.toString()), ApiUrls.sendSmsUrl,
                        new ResponseCallback(activity, smsRequest, "获取验证码") {
                            @Override
                            public void handleResponse(String response, int id) {
                                // super runs first; the branch below then reads code from
                                // sendRequest, and only code 0 shows the toast and starts the
                                // countdown.
                                super.handleResponse(response, id);

                                if (sendRequest.code.equals("0")) {
                                    showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                                    // Counts down on the send button for 60 * 1000 = 60000 ms,
                                    // with 获取验证码 passed as its text.
                                    RxTool.countDown(sendCodeButton, 60 * 1000, 10, "获取验证码");
                                }
                            }
                        });
                break;
            case R.id.submit:
                // The phone is validated again because the field may have been edited after the
                // code was sent; the number posted is the one in the field now.
                String phone = phoneInput.getText().toString().trim();
                String smsCode = smsCodeInput.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                } else if (phone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                } else if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                // The code is checked only for being non-empty after trimming.
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper httpHelper = new HttpHelper("验证码效验");
                smsRequest = new CodeResponse();
                // The body holds phone and code, encrypted with CryptoUtil and posted to
                // ApiUrls.validCodeUrl.
                JSONObject jsonObject = new JSONObject();
                MiscUtils.logLong("phone", phone);
                try {
                    jsonObject.put("phone", phone);
                    jsonObject.put("code", smsCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = jsonObject.toString();
                MiscUtils.logLong("[验证码效验 -参数]", params);
                httpHelper.post(CryptoUtil.encrypt(params), ApiUrls.validCodeUrl,
                        new ResponseCallback(activity, smsRequest, "验证码效验") {
                            @Override
                            protected void onData(String response) {
                                // phone is the effectively final local from this submit, so
                                // editing the field later does not change what gets stored.
                                showMessage("手机验证成功", AppConstants.successStatus);

                                // 注册第一步完成
                                AppSettings.getInstance().put("phone", phone);
                                // Runs after the phone is saved, so it is stored even when this
                                // only raises a permission prompt.
                                checkPermissionsAndOpen();
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 缺少存储或相机权限时先申请，否则直接进入下一步
     */
    private void checkPermissionsAndOpen() {
        // Below Android 6.0 (M) there is no runtime prompt, so the flow goes straight to the mode
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Null means neither permission is missing; both missing gives
            // [WRITE_EXTERNAL_STORAGE, CAMERA], camera alone gives [CAMERA].
            List<String> permissionList = null;
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionList = new ArrayList<>();
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                }
                permissionList.add("android.permission.CAMERA");
            }
            if (permissionList != null) {
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                // Request code 0 ties this to onRequestPermissionsResult, which repeats the mode
                // branch once the user answers; returning keeps the next screen from opening
                // early.
                ActivityCompat.requestPermissions(this, permissions, 0);
                return;
            }
        }
        // Name mode goes to SetPasswordActivity, face mode (the default) to HtActivity.
        if (nameMode) {
            openActivity(SetPasswordActivity.class);
        } else {
            openActivity(HtActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Any other request code is ignored.
        switch (requestCode) {
            case 0:
                // An empty result array or a denied permission counts as a denial, and the user
                // stays on this screen. At most two are asked, so the first and last cover them.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[grantResults.length - 1] != PackageManager.PERMISSION_GRANTED) {
                    // Submitting again re-verifies the code and repeats the permission check.
                    Toast.makeText(this, "权限检测失败，将影响注册，请检查应用权限设置", Toast.LENGTH_SHORT).show();
                } else
                    openActivity(nameMode ? SetPasswordActivity.class : HtActivity.class);
                break;
        }
    }
}
