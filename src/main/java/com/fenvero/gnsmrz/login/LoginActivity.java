/*
 * Shows the phone-and-password sign-in screen, checks both fields locally, and posts an encrypted
 * login request. onCreate binds the views and uses the stored LockView_error flag to decide
 * whether the gesture-login entry is visible. onClick then routes the login, forgot-password and
 * gesture buttons. Validation failures appear as a popup tip anchored to the field that failed
 * rather than as a toast. On a successful reply the callback saves phone, password and token to
 * AppSettings, resets the gesture error flag, and replaces every open activity with
 * WebViewActivity2.
 */
package com.fenvero.gnsmrz.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternCheckingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.register.RegisterActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxui.view.popupwindows.tools.RxPopupView;
import com.vondear.rxui.view.popupwindows.tools.RxPopupViewManager;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, RxPopupViewManager.TipListener {

    @Override
    public final void onRightClick() {

        super.onRightClick();

        openActivity(RegisterActivity.class);
    }

    private AutoCompleteTextView phoneInput;
    private EditText passwordInput;
    private View loginForm;
    private Button loginButton;
    private TextView lockViewEntry;

    private RelativeLayout parentLayout;
    private LinearLayout loginLayout;
    /**
     * Manages the popup tips shown beside invalid fields; a field's old tip is dismissed through
     * it before a new one is built, so one field does not get a second tip on top of the first.
     */
    RxPopupViewManager popupManager;
    RxPopupView.Builder popupBuilder;

    private TextView forgetPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        titleText.setText("登录");
        backButton.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("注册认领");
        rightText.setTextColor(getResources().getColor(R.color.colorAccent));

        phoneInput = (AutoCompleteTextView) findViewById(R.id.phone);
        passwordInput = (EditText) findViewById(R.id.password);
        loginForm = findViewById(R.id.login_form);
        loginButton = (Button) findViewById(R.id.BtnLogin);
        loginButton.setOnClickListener(this);

        lockViewEntry = (TextView) findViewById(R.id.tvlockView);
        lockViewEntry.setOnClickListener(this);

        // The gesture entry is hidden only when LockView_error holds exactly "true"; a missing
        // value or any other string, such as the "false" written after a password login, keeps it
        // visible.
        if (AppSettings.getInstance().get("LockView_error") == null) {
            lockViewEntry.setVisibility(View.VISIBLE);
        } else if (AppSettings.getInstance().get("LockView_error").equals("true")) {
            lockViewEntry.setVisibility(View.GONE);
        } else {
            lockViewEntry.setVisibility(View.VISIBLE);
        }


        popupManager = new RxPopupViewManager(this);

        //屏蔽中心区域点击事件
        loginForm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout_phone);

        loginLayout = (LinearLayout) findViewById(R.id.LL_login);

        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(this);
    }

    /**
     * Kept as fields so the login callback can store the entered phone and the token parsed from
     * the reply.
     */
    String phoneNumber;
    String token;
    private CodeResponse requestHelper;

    @Override
    public void onClick(View v) {
        // 登录
        switch (v.getId()) {
            case R.id.BtnLogin:

                // Removes any error marker left on either field by earlier input before the new
                // checks run.
                phoneInput.setError(null);
                passwordInput.setError(null);
                phoneNumber = phoneInput.getText().toString();
                final String password = passwordInput.getText().toString();

                boolean hasError = false;
                String errTip = null;

                if (TextUtils.isEmpty(phoneNumber)) {
                    errTip = getString(R.string.error_field_required);
                    hasError = true;
                } else if (!Pattern.matches("^[1]\\d{10}$", phoneNumber)) {
                    errTip = getString(R.string.error_invalid_email);
                    hasError = true;
                }

                if (hasError) {
                    // Any earlier tip on the phone field is removed first, and the early return
                    // means no password check or request runs while the phone is invalid.
                    popupManager.findAndDismiss(phoneInput);
                    popupBuilder = new RxPopupView.Builder(LoginActivity.this, phoneInput, parentLayout
                            , errTip, 0)
                            .setAlign(2)
                            .setBackgroundColor(getResources().getColor(R.color.et_error));
                    popupManager.show(popupBuilder.build());
                    return;
                } else {
                    // A valid phone also clears a tip left over from a previous failed attempt.
                    popupManager.findAndDismiss(phoneInput);
                }

                hasError = false;
                errTip = null;

                if (TextUtils.isEmpty(password)) {
                    errTip = getString(R.string.error_password_isempty);
                    hasError = true;
                } else if (!(password.length() > 4)) {
                    errTip = getString(R.string.error_invalid_password);
                    hasError = true;
                }

                if (hasError) {
                    popupManager.findAndDismiss(passwordInput);
                    popupBuilder = new RxPopupView.Builder(LoginActivity.this, passwordInput, parentLayout
                            , errTip, 0)
                            .setAlign(2)
                            .setBackgroundColor(getResources().getColor(R.color.et_error));
                    popupManager.show(popupBuilder.build());
                    return;
                } else {
                    popupManager.findAndDismiss(passwordInput);
                }

                HttpHelper httpHelper = new HttpHelper("登录");
                // A fresh CodeResponse is made for each attempt and handed to the callback
                // together with the activity.
                requestHelper = new CodeResponse();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("password", password);
                    jsonObject.put("phone", phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MiscUtils.logLong("[登录 -参数]", "phone: " + phoneNumber);
                // The whole JSON body with password and phone is encrypted as one string by
                // CryptoUtil before it is posted to the login URL; only the phone is written to
                // the log.
                httpHelper.post(CryptoUtil.encrypt(jsonObject.toString()), ApiUrls.loginUrl, new ResponseCallback(activity, requestHelper, "登录") {
                    @Override
                    protected void onData(String data) throws JSONException {
                        try {

                            JSONObject userType = new JSONObject(data);

                            // The reply must hold a data object with a token string; for example,
                            // {"data":{"token":" abc "}} yields "abc", and anything else throws
                            // before the saves below.
                            token = userType.getJSONObject("data").getString("token").trim();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // ResponseCallback shows the parse failure; nothing is saved.
                            throw e;
                        }

                        // 保存
                        AppSettings.getInstance().put("phone", phoneNumber); // 手机号
                        AppSettings.getInstance().put("password", password); // 密码
                        // The token is stored under the key "toke", so code that reads it must use
                        // that same key.
                        AppSettings.getInstance().put("toke", token); // token
                        AppSettings.getInstance().put("isAgoLoginPwd", true);// 登录密码顺利登录标记
                        // Resetting LockView_error to "false" makes the gesture entry visible
                        // again the next time this screen is created.
                        AppSettings.getInstance().put("LockView_error", "false");

                        // All open activities are finished and WebViewActivity2 becomes the only
                        // screen; the finish() after it closes this activity as well.
                        RxActivityTool.skipActivityAndFinishAll(LoginActivity.this, WebViewActivity2.class);

                        finish();
                    }
                });
                break;

            case R.id.forget_password:
                openActivity(ForgetPasswordActivity.class);
                break;

            case R.id.tvlockView:
                // TextUtils.isEmpty treats both a null and an empty stored pattern as no gesture
                // set, which shows a toast instead of opening the checker.
                if (TextUtils.isEmpty(PatternPassword.getPattern())) {
                    ToastUtils.showToast(this, "您还没有设置手势登录！", AppConstants.normalStatus);
                } else {
                    openActivity(DefaultPatternCheckingActivity.class);
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onTipDismissed(View view, int anchorViewId, boolean byUser) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
