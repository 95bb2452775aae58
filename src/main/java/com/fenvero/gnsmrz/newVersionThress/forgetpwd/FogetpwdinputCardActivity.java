/*
 * First step of password recovery: it collects a name and an ID card number, checks them locally,
 * and posts them to the identity-auth endpoint. onClick holds the whole flow. It reads and trims
 * both fields, stops with an error toast on the first failed check, then sends the JSON body
 * through CryptoUtil.encrypt. The reply moves on only when its msg says the user already exists;
 * then name and identity go into AppSettings and ForgetPwdinputPhone3Activity opens.
 */
package com.fenvero.gnsmrz.newVersionThress.forgetpwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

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
import com.vondear.rxtool.RxRegTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第一步:验证身份证是否注册过
 */

public class FogetpwdinputCardActivity extends BaseActivity implements View.OnClickListener {

    private AutoCompleteTextView nameInput;
    private AutoCompleteTextView idCardInput;
    private Button submitButton;
    /**
     * Kept as fields rather than locals because the response callback, which runs after onClick
     * returns, saves them to AppSettings; each click overwrites them first.
     */
    String name;
    String identity;
    private CodeResponse request;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fogetpwd3);
        nameInput = (AutoCompleteTextView) findViewById(R.id.name);
        idCardInput = (AutoCompleteTextView) findViewById(R.id.IDCard);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // titleText is inherited from BaseActivity; this screen shares the 新密码设置 title with the
        // later recovery steps.
        titleText.setText("新密码设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                name = nameInput.getText().toString().trim();
                identity = idCardInput.getText().toString().trim();
                // Checks run in the order name, empty ID, ID format, so only the first problem is
                // reported; a string of spaces counts as empty because trim ran first.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "姓名不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (TextUtils.isEmpty(identity)) {
                    ToastUtils.showToast(this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (!RxRegTool.validateIdCard(identity)) {
                    ToastUtils.showToast(this, "身份证号格式不对！", AppConstants.errorStatus);
                    return;
                }
                HttpHelper httpHelper = new HttpHelper("验证姓名和身份证");
                request = new CodeResponse();
                JSONObject jsonObject = new JSONObject();
                // With literal keys and String values, put does not throw in practice; the catch
                // only satisfies the checked JSONException.
                try {
                    jsonObject.put("name", name);
                    jsonObject.put("identity",identity );
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                httpHelper.post(CryptoUtil.encrypt(jsonObject.toString()), ApiUrls.identityAuthUrl,
                        new ResponseCallback(activity, request, "验证姓名和身份证") {
                            @Override
                            public void handleResponse(String response, int id) {
                                //用户已经存在时，保存信息并进入下一步
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String msg =  jsonObject.getString("msg");
                                    // Only a reply whose msg contains 用户已经存在 moves on, so an
                                    // identity the server does not report as existing stops here;
                                    // if msg is missing, getString throws and the catch below
                                    // handles it.
                                    if(msg.contains("用户已经存在")){
                                        AppSettings.getInstance().put("name",name);
                                        AppSettings.getInstance().put("identity", identity);
                                        openActivity( ForgetPwdinputPhone3Activity.class);
                                    } else {
                                        // Any other reply takes the usual path, which shows the error.
                                        super.handleResponse(response, id);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    super.handleResponse(response, id);
                                }

                            }
                        });
                break;
        }
    }
}
