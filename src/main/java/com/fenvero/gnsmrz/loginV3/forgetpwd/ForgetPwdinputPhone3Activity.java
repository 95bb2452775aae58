/*
 * Second reset step: takes an ID card number and an 11-digit phone number, asks the server to send
 * an SMS code, then verifies the code the user typed. Each button reads the fields again and
 * repeats the same ID and phone checks, so the values stored are the ones present when
 * verification was clicked. This screen does not read the identity saved by the card step; on a
 * successful verification the field's value overwrites that key. The new-password screen is then
 * opened with "forgetpwd". A public static field points at the live screen from onCreate until
 * onDestroy.
 */
package com.fenvero.gnsmrz.loginV3.forgetpwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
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

public class ForgetPwdinputPhone3Activity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput, smsCodeInput;
    Button smsButton;
    private Button setPasswordButton;
    private CodeResponse requestHelper;
    private EditText cardNumberInput;
    String phone;
    String identity;
    /**
     * Assigned in onCreate and reset to null in onDestroy, so anyone reading it must handle null
     * when no screen is alive.
     */
    public static ForgetPwdinputPhone3Activity instance=null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnSMS://发送验证码
                identity = cardNumberInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(identity)) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }
                // Length is checked before the digit test: a 10-character input fails here, while
                // an 11-character input that contains a letter passes here and fails the isNumber
                // check below.
                if (phone.length() != 11) {//不是11位手机号
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                //判断是否是数字
                if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                // The SMS request sends phone and identity together in one encrypted body.
                HttpHelper http = new HttpHelper("获取验证码");
                requestHelper = new CodeResponse();
                JSONObject object = new JSONObject();
                try {
                    object.put("phone", phone);
                    object.put("identity", identity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                http.post(CryptoUtil.encrypt(object.toString()), ApiUrls.sendResetSmsUrl, new ResponseCallback(activity, requestHelper, "获取验证码") {
                    @Override
                    protected void onData(String response) {
                        // The countdown on the SMS button starts only inside onData, not when the
                        // request is sent; it is given a 60000 ms wait and the original button
                        // label.
                        RxTool.countDown(smsButton, 60000, 10, "获取验证码");
                        showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                    }
                });
                break;
            case R.id.BtnSetNewPwd://设置
                identity = cardNumberInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(identity)) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (phone.length() != 11) {//不是11位手机号
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                //判断是否是数字
                if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                // Only emptiness of the code is checked here; its length and content are judged by
                // the validation endpoint.
                if (TextUtils.isEmpty(smsCodeInput.getText().toString().trim())) {
                    ToastUtils.showToast(ForgetPwdinputPhone3Activity.this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }
                HttpHelper verifyHelper = new HttpHelper("验证码效验");
                requestHelper = new CodeResponse();
                // This request carries phone and code only; identity is not sent, but it is saved
                // once the callback runs.
                JSONObject verifyJson = new JSONObject();
                MiscUtils.logLong("phone", phone);
                try {
                    verifyJson.put("phone", phone);
                    verifyJson.put("code", smsCodeInput.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MiscUtils.logLong("[验证码效验 -参数]", verifyJson.toString());
                verifyHelper.post(CryptoUtil.encrypt(verifyJson.toString()), ApiUrls.validCodeUrl, new ResponseCallback(activity, requestHelper, "验证码效验") {
                    @Override
                    protected void onData(String response) {
                        //验证码检验成功
                        AppSettings.getInstance().put("phone", phone);
                        AppSettings.getInstance().put("identity", identity);
                        openActivityWithExtra(SetNewPassword3Activity.class, "forgetpwd");
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password3);
        phoneInput = findViewById(R.id.phone);
        smsCodeInput = findViewById(R.id.SMScode);
        smsButton = findViewById(R.id.BtnSMS);
        smsButton.setOnClickListener(this);
        setPasswordButton = findViewById(R.id.BtnSetNewPwd);
        setPasswordButton.setOnClickListener(this);
        cardNumberInput = findViewById(R.id.Cardnumber);
        titleText.setText("新密码设置");
        // Published only after all views are bound and their listeners set.
        instance=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field does not keep a destroyed screen reachable.
        instance=null;
    }
}
