/*
 * Lets the user choose a new password, checks it locally, and sends it with a phone number to the
 * password-update endpoint. The phone sent is whatever the launching intent stored in its "type"
 * extra. onCreate only binds the two inputs and the submit button, and all the work happens in
 * onClick. After a successful update, a user with no saved gesture pattern is offered the chance
 * to create one. Otherwise the flow ends on Register2Activity with every other activity finished.
 */
package com.fenvero.gnsmrz.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxui.view.dialog.RxDialogSureCancel;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_new_password);

        passwordInput = (EditText) findViewById(R.id.password);
        confirmInput = (EditText) findViewById(R.id.password2);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setText("确认提交");

        titleText.setText("修改密码");
        submitButton.setOnClickListener(this);
    }

    private CodeResponse requestHelper;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.submit:

                // Both inputs are trimmed, so leading or trailing spaces count toward neither the
                // length nor the match.
                final String password = passwordInput.getText().toString().trim();

                final String confirmPassword = confirmInput.getText().toString().trim();

                // The empty checks run first, and each returns early with its own toast, so at
                // most one message shows per tap.
                if (TextUtils.isEmpty(password)) {

                    ToastUtils.showToast(this, "请输入密码", AppConstants.normalStatus);

                    return;
                }

                if (TextUtils.isEmpty(confirmPassword)) {

                    ToastUtils.showToast(this, "请再次输入密码", AppConstants.normalStatus);

                    return;
                }
                //密码验证
                boolean isCheckpassword = false;

                boolean isNum = false;
                boolean isLetter = false;
                boolean isUpLetter = false;
                // Every letter, lower or upper case, sets both letter flags, so the rule comes
                // down to at least one digit, at least one letter and more than seven characters.
                // Symbols are allowed but only add to the length.
                for (int i = 0; i < password.length(); i++) {
                    if (Character.isDigit(password.charAt(i))) {//验证该字符是否是数字
                        isNum = true;
                    } else if (Character.isLowerCase(password.charAt(i)) || Character.isUpperCase(password.charAt(i))) {//验证该字符是否是字母
                        isLetter = true;
                        isUpLetter = true;
                    }
                }
                boolean isRightLength = (password.length() > 7);
                // Worked cases: "abc12345" (eight characters) passes, "abcdefgh" fails for lack of
                // a digit, and "abc1234" fails at seven characters.
                isCheckpassword = isNum && (isLetter || isUpLetter) && isRightLength;

                // The format check runs before the match check, so a malformed password reports
                // the format error even when the two entries also differ.
                if (!isCheckpassword) {
                    // 验证密码长度和结构

                    ToastUtils.showToast(this, "密码格式不符，请重新输入", AppConstants.normalStatus);

                    return;

                } else if (!password.equals(confirmPassword)) {

                    ToastUtils.showToast(this, "两次密码不一致，请重新确认", AppConstants.normalStatus);

                    return;
                }


                HttpHelper httpHelper = new HttpHelper("修改密码");
                // A new CodeResponse is created for each submit and passed to the callback along
                // with the activity.
                requestHelper = new CodeResponse();

                JSONObject jsonObject = new JSONObject();
                try {
                    // The password sent is the trimmed value checked above, not the raw field
                    // text.
                    jsonObject.put("phone", getIntent().getStringExtra("type"));
                    jsonObject.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MiscUtils.logLong("修改密码", "phone: " + getIntent().getStringExtra("type"));
                // As on the login screen, the whole JSON string is encrypted before posting, and
                // only the phone is written to the log.
                httpHelper.post(CryptoUtil.encrypt(jsonObject.toString()), ApiUrls.updatePasswordUrl, new ResponseCallback(activity, requestHelper, "修改密码") {

                    @Override
                    protected void onData(String data) {

                        // With no gesture pattern saved, a dialog asks whether to create one;
                        // otherwise the flow goes straight to Register2Activity and shows the
                        // success message.
                        if(TextUtils.isEmpty(PatternPassword.getPattern())){
                            final RxDialogSureCancel rxDialogSureCancel = new RxDialogSureCancel(SetNewPasswordActivity.this.activity);
                            // The cancel button carries the 是 label and opens pattern setup, while
                            // the sure button carries 否 and skips to Register2Activity, so the
                            // listeners below follow the labels, not the button roles.
                            rxDialogSureCancel.setCancel("是");
                            rxDialogSureCancel.setSure("否");
                            rxDialogSureCancel.setTitle("密码设置成功");
                            rxDialogSureCancel.setContent("为方便下次登录，是否设置手势密码");
                            rxDialogSureCancel.setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rxDialogSureCancel.dismiss();

                                    // Opening pattern setup leaves this activity in place, unlike
                                    // the 否 path, which finishes every activity.
                                    SetNewPasswordActivity.this.openActivity(DefaultPatternSettingActivity.class);
                                }
                            });
                            rxDialogSureCancel.setSureListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rxDialogSureCancel.dismiss();
                                    RxActivityTool.skipActivityAndFinishAll(SetNewPasswordActivity.this, Register2Activity.class);
                                }
                            });
                            rxDialogSureCancel.show();
                        }else{
                            // Here the activity stack is cleared at once, and the success message
                            // is shown without asking about gestures.
                            RxActivityTool.skipActivityAndFinishAll(SetNewPasswordActivity.this, Register2Activity.class);
                            showMessage("密码设置成功！", AppConstants.successStatus);
                        }
                    }
                });

                break;

            default:

                break;
        }
    }
}
