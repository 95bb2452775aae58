/*
 * Phone verification step of registration. The send-code button checks that the phone is
 * non-empty, exactly 11 characters and numeric. It then posts the encrypted phone to the SMS
 * endpoint and, on reply code "0", starts a countdown on the button. Submit repeats the phone
 * checks, requires a code and posts phone plus code for validation. Once validation succeeds, the
 * phone is saved in AppSettings under "phone" and SetWZPwdActivity opens. Both branches overwrite
 * the shared request field.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSMSActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private Button submitButton;
    private EditText smsCodeEdit;
    /**
     * Replaced on every send or submit click, so it always refers to the latest request rather
     * than a particular one.
     */
    CodeResponse request;
    /**
     * Also used inside the send callback as the target of the countdown.
     */
    Button sendCodeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sms);

        // 设置页面标题
        titleText.setText(R.string.wz_register_titlename);

        phoneEdit = (EditText) findViewById(R.id.etPhone);
        submitButton = (Button) findViewById(R.id.submit);

        //设置控件事件
        submitButton.setOnClickListener(this);
        smsCodeEdit = (EditText) findViewById(R.id.SMScode);
        sendCodeButton = (Button) findViewById(R.id.BtnSMS);
        //设置控件事件
        sendCodeButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.BtnSMS:
                // Read at click time; submit reads the field again, so the phone saved on success
                // is the one present at submit, not the one the code was sent to.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }

                // Length is checked before digits, e.g. "1380013800" (10 characters) fails here,
                // while "1380013800a" reaches the numeric check.
                if (phone.length() != 11) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper httpHelper = new HttpHelper("获取验证码");
                request = new CodeResponse();
                // Submit may replace the field before this reply comes, so the callback keeps its own.
                final CodeResponse sendRequest = request;
                JSONObject json_send = new JSONObject();
                try {
                    json_send.put("phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Overrides handleResponse instead of onData so the code in sendRequest can be
                // inspected after the base handling.
                httpHelper.post(CryptoUtil.encrypt(json_send.toString()), ApiUrls.sendSmsUrl, new ResponseCallback(activity, request, "获取验证码") {

                    @Override
                    public void handleResponse(String result, int id) {
                        // super runs first so the response is handled by ResponseCallback before
                        // its code is read.
                        super.handleResponse(result, id);
                        // Only code "0" starts the countdown; any other code leaves the button
                        // usable for another try.
                        if (sendRequest.code.equals("0")) {
                            showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                            //调用RxTool来实现验证码的倒计时
                            RxTool.countDown(sendCodeButton, 60000, 10, "获取验证码");
                        }
                    }
                });
                // Without this break the submit branch would run on the same click.
                break;
            case R.id.submit:
                // Final because the success callback stores this exact value.
                final String submitPhone = phoneEdit.getText().toString().trim();
                String smsCode = smsCodeEdit.getText().toString().trim();

                if (TextUtils.isEmpty(submitPhone)) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }

                if (submitPhone.length() != 11) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                if (!RxDataTool.isNumber(submitPhone)) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showToast(PhoneSMSActivity.this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }


                HttpHelper httpHelper_valid = new HttpHelper("验证码效验");
                request = new CodeResponse();
                JSONObject json_code = new JSONObject();
                // Logs the phone in plain text before it is put into the request.
                MiscUtils.logLong("phone", submitPhone);
                try {
                    json_code.put("phone", submitPhone);
                    json_code.put("code", smsCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the parameters, including the code, before encryption.
                MiscUtils.logLong("[验证码效验 -参数]", json_code.toString());

                httpHelper_valid.post(CryptoUtil.encrypt(json_code.toString()), ApiUrls.validCodeUrl, new ResponseCallback(activity, request, "验证码效验") {
                    @Override
                    protected void onData(String data) {
                        showMessage("手机验证成功", AppConstants.successStatus);
                        // The phone is saved only after the server accepts the code;
                        // SetPasswordActivity reads this same key.
                        AppSettings.getInstance().putString("phone", submitPhone);
                        openActivity(SetWZPwdActivity.class);
                    }
                });
        }
    }

}
