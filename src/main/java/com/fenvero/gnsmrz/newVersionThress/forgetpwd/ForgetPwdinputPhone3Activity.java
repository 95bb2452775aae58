/*
 * Second step of password recovery: it sends an SMS code to a phone number paired with an ID
 * number, then checks the code the user types. Both buttons go through onClick, which repeats the
 * same ID and phone checks before any request. BtnSMS posts phone and identity to sendResetSmsUrl
 * and, in onData, starts a countdown on the button. BtnSetNewPwd posts phone and code to
 * validCodeUrl and, in onData, stores phone and identity in AppSettings and opens
 * SetNewPassword3Activity. That stored pair is what SetNewPassword3Activity reads from AppSettings
 * on its non-forgetpwd path.
 */
package com.fenvero.gnsmrz.newVersionThress.forgetpwd;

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
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步：输入手机号并获取验证码
 */

public class ForgetPwdinputPhone3Activity extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText smsCodeInput;
    Button smsButton;
    /**
     * phone and identity are fields because the BtnSetNewPwd callback saves them after onClick has
     * returned; each click overwrites them first.
     */
    String phone;
    private Button setPasswordButton;
    private CodeResponse request;
    private EditText idCardInput;
    String identity;
    /**
     * Static field assigned in onCreate, so it points at the most recently created instance of
     * this screen.
     */
    public static ForgetPwdinputPhone3Activity currentInstance=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_password3);
        phoneInput = (EditText) findViewById(R.id.phone);
        smsCodeInput = (EditText) findViewById(R.id.SMScode);
        smsButton = (Button) findViewById(R.id.BtnSMS);
        smsButton.setOnClickListener(this);
        setPasswordButton = (Button) findViewById(R.id.BtnSetNewPwd);
        setPasswordButton.setOnClickListener(this);
        // The ID number is typed again on this screen rather than read from what
        // FogetpwdinputCardActivity saved to AppSettings.
        idCardInput = (EditText) findViewById(R.id.Cardnumber);
        titleText.setText("新密码设置");
        currentInstance=this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BtnSMS:
                identity = idCardInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(identity)) {
                    ToastUtils.showToast(this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }
                // Length is checked before digits: ten digits such as 1380013800 fail here, and
                // only an 11-character value is passed on to RxDataTool.isNumber.
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                HttpHelper httpHelper = new HttpHelper("获取验证码");
                request = new CodeResponse();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("phone", phone);
                    jsonObject.put("identity", identity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                httpHelper.post(CryptoUtil.encrypt(jsonObject.toString()), ApiUrls.sendResetSmsUrl,
                        new ResponseCallback(activity, request, "获取验证码") {
                            @Override
                            protected void onData(String response) {
                                // Starts RxTool's countdown on smsButton with a total of 60000 ms,
                                // i.e. 60 seconds, and 获取验证码 as its label text.
                                RxTool.countDown(smsButton, 60000L, 10L, "获取验证码");
                                showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                            }
                        });
                break;
            // Repeats the BtnSMS checks because the user may have edited the ID or phone after
            // requesting the code.
            case R.id.BtnSetNewPwd:
                identity = idCardInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();

                if (TextUtils.isEmpty(identity)) {
                    ToastUtils.showToast(this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                }

                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                if (!RxDataTool.isNumber(phone)) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                // The code must be non-empty; its length and content are left for validCodeUrl to
                // judge.
                String sms = smsCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(sms)) {
                    ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper verifyHelper = new HttpHelper("验证码效验");
                request = new CodeResponse();
                JSONObject verifyJson = new JSONObject();
                MiscUtils.logLong("phone",phone );
                try {
                    // The request carries only phone and code, so identity is not part of this
                    // check; it is saved locally only after the server accepts the code.
                    verifyJson.put("phone", phone);
                    verifyJson.put("code", smsCodeInput.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                verifyHelper.post(CryptoUtil.encrypt(verifyJson.toString()), ApiUrls.validCodeUrl,
                        new ResponseCallback(activity, request, "验证码效验") {
                            @Override
                            protected void onData(String response) {
                                //验证通过跳转下一个页面
                                AppSettings.getInstance().put("phone",phone);
                                AppSettings.getInstance().put("identity", identity);

                                // forgetpwd is the value SetNewPassword3Activity compares its type
                                // extra with; that branch skips the server call and hands the
                                // password to HtActivity.
                                openActivityWithExtra( SetNewPassword3Activity.class,"forgetpwd");
                            }
                        });

                break;
        }
    }
}
