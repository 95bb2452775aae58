/*
 * Lets a user who forgot the gesture lock confirm a phone number with an SMS code and then opens
 * DefaultPatternSettingActivity to draw a new pattern. onCreate binds two text fields and two
 * buttons to one click handler. onClick checks the phone number, then either asks the server to
 * send a code or posts the phone and code for checking. Both requests encrypt a small JSON body
 * with CryptoUtil, post it through HttpHelper and handle the reply with a ResponseCallback that
 * wraps a fresh CodeResponse, which is also stored in the response field.
 */
package com.fenvero.gnsmrz.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetLockViewPsdActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etSmsCode;
    private Button btnSms;
    private Button btnSetNewPwd;
    /**
     * Unlike the views this field is package-private; each button press replaces it with a new
     * CodeResponse before the callback that uses it is built.
     */
    CodeResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_lockview_password);

        etPhone = (EditText) findViewById(R.id.phone);
        etSmsCode = (EditText) findViewById(R.id.SMScode);
        btnSms = (Button) findViewById(R.id.BtnSMS);
        btnSms.setOnClickListener(this);
        btnSetNewPwd = (Button) findViewById(R.id.BtnSetNewPwd);
        btnSetNewPwd.setOnClickListener(this);
        titleText.setText("修改手势密码");
    }
    @Override
    public void onClick(View v) {
        String phone = "";
        // Each case reads the phone field again, so the empty starting value is never sent.
        switch (v.getId()) {
            case R.id.BtnSMS: {
                // Trimmed first, so " 13812345678 " passes while "1381234567" (10 chars) fails the
                // length check and "1381234567a" (11 chars) fails isNumber.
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
                    // Starts only after the number passes every check and before the request goes
                    // out, so the button counts down 60 * 1000 = 60000 ms whether or not the send
                    // succeeds.
                    RxTool.countDown(btnSms, 60 * 1000, 10, "获取验证码");
                    HttpHelper httpHelper = new HttpHelper("获取验证码");
                    response = new CodeResponse();
                    // Submit may replace the field before this reply comes, so the callback keeps its own.
                    final CodeResponse sendResponse = response;
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("phone", phone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    httpHelper.post(CryptoUtil.encrypt(jo.toString()), ApiUrls.sendSmsUrl, new ResponseCallback(activity, response, "获取验证码") {
                        @Override
                        public void handleResponse(String response, int status) {
                            // super.handleResponse runs before the check, so the base callback
                            // handles the reply first.
                            super.handleResponse(response, status);
                            // The callback's String parameter shadows the field's name. The
                            // success toast appears only when the code equals "0".
                            if (sendResponse.code.equals("0")) {
                                showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                            }
                        }
                    });
                    // This break sits inside the block but still leaves the switch; every other
                    // path in this case returns, so control never falls into the BtnSetNewPwd
                    // case.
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
                // The code is only checked for being non-empty here; the server decides whether it
                // matches.
                if (TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
                    ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }
                final HttpHelper httpHelper = new HttpHelper("验证码效验");
                response = new CodeResponse();
                JSONObject jo = new JSONObject();
                try {
                    jo.put("phone", phone);
                    jo.put("code", etSmsCode.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only onData is overridden, so the next screen opens only when the base callback
                // passes data on.
                httpHelper.post(CryptoUtil.encrypt(jo.toString()), ApiUrls.validCodeUrl, new ResponseCallback(activity, response, "验证码效验") {
                    @Override
                    protected void onData(String data) {
                        openActivity(DefaultPatternSettingActivity.class);
                        // Finishing removes this screen, so Back from the pattern screen does not
                        // return to the code form.
                        ForgetLockViewPsdActivity.this.finish();
                    }
                });
                break;

        }
    }
}
