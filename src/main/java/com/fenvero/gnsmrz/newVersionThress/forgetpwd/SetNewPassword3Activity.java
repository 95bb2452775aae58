/*
 * Final password step: it reads the new password twice, checks it locally, then takes one of two
 * routes chosen by the type intent extra. For type forgetpwd it saves the confirmed password in
 * AppSettings and starts HtActivity with the type and password as extras; no request is made here.
 * Otherwise it posts phone and identity from AppSettings plus the password to updatePasswordUrl,
 * so those keys must already be stored. On success it shows a non-cancelable dialog whose button
 * goes to Register2Activity through RxActivityTool.skipActivityAndFinishAll.
 */
package com.fenvero.gnsmrz.newVersionThress.forgetpwd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.vondear.rxtool.RxActivityTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 都用于设置或重置密码
 */

public class SetNewPassword3Activity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;
    private CodeResponse request;
    String type;
    /**
     * Static field assigned first thing in onCreate, pointing at the most recently created
     * instance of this screen.
     */
    public static SetNewPassword3Activity currentInstance =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        setContentView(R.layout.activity_set_new_password3);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmInput = (EditText) findViewById(R.id.password2);
        submitButton = findViewById(R.id.submit);
        submitButton.setText("确认提交");
        titleText.setText("新密码设置");
        submitButton.setOnClickListener(this);
        // type is null when the starting intent has no type extra; both comparisons below check
        // for null first.
        type = getIntent().getStringExtra("type");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:

                String password = passwordInput.getText().toString().trim();
                String newPassword = confirmInput.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(this, "请输入密码", AppConstants.errorStatus);
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToast(this, "请再次输入密码", AppConstants.errorStatus);
                    return;
                }
                // Only the length is checked: 7 characters such as 1234567 and 9 such as 123456789
                // are both rejected, and any 8 characters pass.
                if (password.length() != 8) {
                    ToastUtils.showToast(this, "密码不足8位，请输入8位数字密码！", AppConstants.errorStatus);
                    return;
                }
                // Length is checked on the first entry only; a second entry of a different length
                // is caught by this equality test.
                if (!password.equals(newPassword)) {
                    ToastUtils.showToast(this, "两次密码不一致，请重新确认", AppConstants.errorStatus);
                    return;
                }
                if(type!=null && type.equals("forgetpwd")) {
                    //忘记密码情况，直接将密码传给HtActivity进行密码重置
                    AppSettings.getInstance().put("password",newPassword);
                    startActivity(new Intent(activity, HtActivity.class)
                            .putExtra("type", "forgetpwd")
                            .putExtra("password",password));
                }else{
                    HttpHelper httpHelper = new HttpHelper("修改密码");
                    request = new CodeResponse();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // phone and identity are read from AppSettings, such as the values
                        // ForgetPwdinputPhone3Activity saves after its code check; nothing on this
                        // screen sets them.
                        jsonObject.put("phone",  AppSettings.getInstance().get("phone"));
                        jsonObject.put("identity", AppSettings.getInstance().get("identity"));
                        jsonObject.put("password", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    httpHelper.post(CryptoUtil.encrypt(jsonObject.toString()), ApiUrls.updatePasswordUrl,
                            new ResponseCallback(activity, request, "修改密码") {
                                @Override
                                protected void onData(String response) {
                                    //密码设置成功，弹出提示
                                    if(type==null ||  !type.equals("forgetpwd")){
                                        // setCancelable(false) keeps the dialog up until its
                                        // button is pressed, so the user leaves through the
                                        // Register2Activity jump.
                                        new AlertDialog.Builder(SetNewPassword3Activity.this.activity).setCancelable(false).setTitle("设置成功").setMessage("恭喜，您的8位新密码设置成功")
                                                .setPositiveButton("返回登录", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        RxActivityTool.skipActivityAndFinishAll(SetNewPassword3Activity.this, Register2Activity.class);
                                                    }
                                                }).show();
                                    }

                                }
                            });

                }


                break;
        }
    }

}
