/*
 * Final reset step: asks for an 8-character password twice and checks both entries before acting.
 * The type extra read in onCreate decides what happens next. With "forgetpwd", the password is
 * saved to AppSettings and passed to HtActivity in its extras, and no request is made here.
 * Otherwise the phone and identity saved by earlier screens are posted with the password to the
 * update endpoint; its callback shows a dialog that cannot be dismissed, whose only button returns
 * to Register2Activity and finishes the other screens.
 */
package com.fenvero.gnsmrz.loginV3.forgetpwd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxActivityTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPassword3Activity extends BaseActivity implements View.OnClickListener {
    private EditText passwordInput, confirmPasswordInput;
    private Button submitButton;
    private CodeResponse requestHelper;
    /**
     * Null when the screen was started without a type extra; that case takes the server-update
     * path.
     */
    String type;
    public static SetNewPassword3Activity instance=null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String strPassword = passwordInput.getText().toString().trim();
                String strPassword2 = confirmPasswordInput.getText().toString().trim();
                if (TextUtils.isEmpty(strPassword)) {
                    ToastUtils.showToast(SetNewPassword3Activity.this, "请输入密码", AppConstants.errorStatus);
                    return;
                }
                if (TextUtils.isEmpty(strPassword2)) {
                    ToastUtils.showToast(SetNewPassword3Activity.this, "请再次输入密码", AppConstants.errorStatus);
                    return;
                }

                // Only the length is checked here: "abcd1234" has 8 characters and passes. This
                // runs before the match check, so a wrong length is reported even when the two
                // entries also differ.
                if (strPassword.length() != 8) {//密码不是8位
                    ToastUtils.showToast(SetNewPassword3Activity.this, "密码不足8位，请输入8位数字密码！", AppConstants.errorStatus);
                    return;
                }
                //密码格式正确
                if (!strPassword.equals(strPassword2)) {//两次输入的密码不一致
                    ToastUtils.showToast(SetNewPassword3Activity.this, "两次密码不一致，请重新确认", AppConstants.errorStatus);
                    return;
                }
                // The null check comes first, so a missing extra falls to the else branch instead
                // of throwing.
                if (null != type && type.equals("forgetpwd")) {
                    AppSettings.getInstance().put("password", strPassword2);
                    // The two entries are equal by this point, so storing one and passing the
                    // other hands on the same value.
                    startActivity(new Intent(activity, HtActivity.class).putExtra("type", "forgetpwd").putExtra("password", strPassword));
                } else {
                    HttpHelper http = new HttpHelper("修改密码");
                    requestHelper = new CodeResponse();
                    JSONObject object = new JSONObject();
                    try {
                        // Phone and identity come from AppSettings as written by the phone step,
                        // not from fields on this screen.
                        object.put("phone", AppSettings.getInstance().get("phone"));
                        object.put("identity", AppSettings.getInstance().get("identity"));
                        object.put("password", strPassword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 日志中不输出密码
                    MiscUtils.logLong("修改密码", object.toString().replace("\"password\":" + JSONObject.quote(strPassword), "\"password\":\"***\""));
                    http.post(CryptoUtil.encrypt(object.toString()), ApiUrls.updatePasswordUrl, new ResponseCallback(activity, requestHelper, "修改密码") {
                        @Override
                        protected void onData(String response) {
                            if (null == type || !type.equals("forgetpwd")) {
                                // With setCancelable(false), back presses and outside taps do not
                                // close the dialog, so its button is the only way on.
                                new AlertDialog.Builder(activity).setCancelable(false).setTitle("设置成功").setMessage("恭喜，您的8位新密码设置成功").setPositiveButton("返回登录", new DialogInterface.OnClickListener() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        setContentView(R.layout.activity_set_new_password3);
        passwordInput = findViewById(R.id.password);
        confirmPasswordInput = findViewById(R.id.password2);
        submitButton = findViewById(R.id.submit);
        submitButton.setText("确认提交");
        titleText.setText("新密码设置");
        submitButton.setOnClickListener(this);
        // Read once on creation; onClick and the update callback both rely on this value.
        type = getIntent().getStringExtra("type");//forgetpwd 忘记密码
    }
}
