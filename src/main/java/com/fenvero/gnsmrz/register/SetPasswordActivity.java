/*
 * Second registration step: the user types a password twice. The entries are checked locally, then
 * sent with the phone, identity and name from AppSettings to the set-password endpoint. The phone
 * is stored by PhoneSMSActivity; identity and name by ReadCardInfoShowActivity. The JSON is
 * encrypted by CryptoUtil before posting. On a successful reply, a dialog that cannot be dismissed
 * sends the user to Register2Activity.
 */
package com.fenvero.gnsmrz.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxActivityTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    /**
     * Holds the response state for the latest submit; a fresh CodeResponse is created on each
     * click and given to the ResponseCallback.
     */
    private CodeResponse request;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        //获取控件id
        passwordEdit = (EditText) findViewById(R.id.password);
        confirmPasswordEdit = (EditText) findViewById(R.id.password2);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setText("确认提交");

        // 设置页面标题
        titleText.setText("注册");

        //设置控件事件
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Both fields are trimmed, so surrounding spaces neither count toward the length
                // nor break the equality check.
                String password = passwordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(SetPasswordActivity.this, "请输入密码", AppConstants.errorStatus);
                    return;
                }

                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.showToast(SetPasswordActivity.this, "请再次输入密码", AppConstants.errorStatus);
                    return;
                }

                // Only the length is checked here, after trimming: "1234567" (7) and "123456789"
                // (9) are rejected, while any 8-character string passes.
                if (password.length() != 8) {
                    ToastUtils.showToast(SetPasswordActivity.this, "密码不足8位，请输入8位数字密码！", AppConstants.errorStatus);
                    return;
                }

                // Runs last, so a mismatch is reported only once the first entry already has 8
                // characters.
                if (!password.equals(confirmPassword)) {
                    ToastUtils.showToast(SetPasswordActivity.this, "两次密码不一致，请重新确认", AppConstants.errorStatus);
                    return;
                }

                HttpHelper httpHelper = new HttpHelper("设置密码");
                request = new CodeResponse();
                JSONObject json = new JSONObject();
                // A JSONException is only printed, so the request still goes out with whatever
                // fields were added before it.
                try {
                    json.put("phone", AppSettings.getInstance().getString("phone"));
                    json.put("password", password);
                    json.put("identity", AppSettings.getInstance().getString("identity"));
                    json.put("name", AppSettings.getInstance().getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback's onData does not read the reply data; reaching it is the success
                // signal.
                httpHelper.post(CryptoUtil.encrypt(json.toString()), ApiUrls.setPasswordUrl, new ResponseCallback(activity, request, "设置密码") {
                    @Override
                    protected void onData(String data) {

                        // Not cancelable, so the button is the only way out of the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(SetPasswordActivity.this.activity).setCancelable(false).setTitle("恭喜您，注册完成！");
                        builder.setPositiveButton("去登录",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Bundle bundle = new Bundle();
                                        // Identity is read from AppSettings again at click time
                                        // and passed on in the bundle to Register2Activity.
                                        bundle.putString("identity", AppSettings.getInstance().getString("identity"));
                                        // Calls skipActivityAndFinishAll with this activity, so
                                        // the registration screens are not left to return to.
                                        RxActivityTool.skipActivityAndFinishAll(SetPasswordActivity.this.activity, Register2Activity.class, bundle);

                                    }
                                }).show();
                    }
                });

        }

    }
}
