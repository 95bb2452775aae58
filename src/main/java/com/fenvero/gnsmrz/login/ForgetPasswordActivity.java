/*
 * Lets a user who forgot the login password get an SMS code for a phone number and, once the
 * server accepts the code, opens SetNewPasswordActivity with that phone number. One click handler
 * serves both buttons, and each path runs the same phone checks first. Each request builds a JSON
 * body, encrypts it with CryptoUtil and posts it through HttpHelper to its own endpoint. A
 * ResponseCallback wraps a fresh CodeResponse, kept in the response field, and acts on the reply.
 */
package com.fenvero.gnsmrz.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

    private EditText etPhone;
    private EditText etSmsCode;
    private Button btnSms;
    private Button btnSetNewPwd;
    /**
     * Replaced with a new CodeResponse on every send or submit, so it only refers to the latest
     * request.
     */
    private CodeResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        etPhone = (EditText) findViewById(R.id.phone);
        etSmsCode = (EditText) findViewById(R.id.SMScode);
        btnSms = (Button) findViewById(R.id.BtnSMS);
        btnSms.setOnClickListener(this);
        btnSetNewPwd = (Button)findViewById(R.id.BtnSetNewPwd);
        btnSetNewPwd.setOnClickListener(this);
        titleText.setText("修改密码");
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            case R.id.BtnSMS: {
                // A number must be non-empty after trimming, exactly 11 characters and all digits;
                // for example "138123456789" (12 chars) is rejected on length.
                phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                } else if (phone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                } else if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                } else {
                    // The 60-second (60 * 1000 ms) countdown starts as soon as the number is
                    // valid, before the reply arrives.
                    RxTool.countDown(btnSms, 60 * 1000, 10, "获取验证码");
                    HttpHelper httpHelper = new HttpHelper("获取验证码");
                    response = new CodeResponse();
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("phone", phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The code is requested from sendResetSmsUrl, but it is checked later at
                    // validCodeUrl, the same endpoint the gesture-lock flow uses.
                    httpHelper.post(CryptoUtil.encrypt(jo.toString()), ApiUrls.sendResetSmsUrl, new ResponseCallback(activity, response, "获取验证码") {
                        @Override
                        protected void onData(String data) {
                            // The success message is shown from onData, so it depends on the base
                            // callback passing data on rather than on a check of the response
                            // code.
                            showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                        }
                    });
                    // Leaves the switch; the other branches above return, so this case never runs
                    // on into the next one.
                    break;
                }
            }

            case R.id.BtnSetNewPwd:
                phone = etPhone.getText().toString().trim();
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
                // Only emptiness is checked; a wrong code is left for the server to reject.
                if (TextUtils.isEmpty(etSmsCode.getText().toString().trim())){
                    ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }
                final HttpHelper httpHelper = new HttpHelper("验证码效验");
                response = new CodeResponse();
                JSONObject jo = new JSONObject();
                // The phone and then the full parameter JSON are logged through logLong before the
                // body is encrypted.
                MiscUtils.logLong("phone", phone);
                try {
                    jo.put("phone", phone);
                    jo.put("code", etSmsCode.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MiscUtils.logLong("[验证码效验 -参数]", jo.toString());
                httpHelper.post(CryptoUtil.encrypt(jo.toString()), ApiUrls.validCodeUrl, new ResponseCallback(activity, response, "验证码效验") {
                    @Override
                    protected void onData(String data) {
                        // The phone number goes along as the extra so the next screen knows which
                        // account to update; this activity is not finished, so Back returns here.
                        openActivityWithExtra(SetNewPasswordActivity.class, phone);
                    }
                });
                break;
        }
    }
}
