/*
 * First step of the password reset: collects a name and an ID card number, checks them locally,
 * then posts them, encrypted, to the identity check endpoint. When the reply's msg says the user
 * already exists, both values are saved to AppSettings under "name" and "identity" and the phone
 * step screen opens. Other replies, and replies that are not JSON, are passed to handleResponse.
 * The two values are kept in activity fields so that the asynchronous callback can still read them
 * after onClick has returned.
 */
package com.fenvero.gnsmrz.loginV3.forgetpwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxRegTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FogetpwdinputCardActivity extends BaseActivity implements View.OnClickListener {
    private AutoCompleteTextView nameInput;
    private AutoCompleteTextView idCardInput;
    private Button submitButton;
    private CodeResponse requestHelper;
    /**
     * Set on each submit click and read later by the response callback, so they hold the values
     * from the latest click rather than the current field text.
     */
    String userName, idCard;//姓名 身份证

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                userName = nameInput.getText().toString().trim();
                idCard = idCardInput.getText().toString().trim();
                // The checks run in order and stop at the first failure, so each click shows at
                // most one toast. Because the text is trimmed first, input of only spaces counts
                // as empty.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showToast(FogetpwdinputCardActivity.this, "姓名不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showToast(FogetpwdinputCardActivity.this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                }
                //身份证格式不对
                if (!RxRegTool.validateIdCard(idCard)) {
                    ToastUtils.showToast(FogetpwdinputCardActivity.this, "身份证号格式不对！", AppConstants.errorStatus);
                    return;
                }
                HttpHelper http = new HttpHelper("验证姓名和身份证");
                requestHelper = new CodeResponse();
                // Putting non-null strings into a fresh JSONObject does not normally throw; if it
                // did, the request would still be sent with whichever keys had been set.
                JSONObject object = new JSONObject();
                try {
                    object.put("name", userName);
                    object.put("identity", idCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The whole JSON text is encrypted as one string and becomes the request body.
                http.post(CryptoUtil.encrypt(object.toString()), ApiUrls.identityAuthUrl, new ResponseCallback(activity, requestHelper, "验证姓名和身份证") {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws JSONException when msg is absent, which goes to the
                            // catch below and ends in handleResponse.
                            if (obj.getString("msg").contains("用户已经存在")) {//验证合格  用户已经存在
                                //保存姓名和身份证号
                                AppSettings.getInstance().put("name", userName);
                                AppSettings.getInstance().put("identity", idCard);
                                openActivity(ForgetPwdinputPhone3Activity.class);
                            } else {
                                // Any other reply takes the usual path, which shows the error.
                                handleResponse(response, id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handleResponse(response, id);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fogetpwd3);
        nameInput = findViewById(R.id.name);
        idCardInput = findViewById(R.id.IDCard);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        titleText.setText("新密码设置");

    }
}
