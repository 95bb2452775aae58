/*
 * Runs a login screen with several ways in: an ID number with an 8-digit password, a phone number
 * with an SMS code, an ID-registration check that leads to a face-scan screen, and a details form
 * for other Chinese certificates or for foreigners. onCreate binds the views, shows the privacy
 * dialog when needed, and asks AppUtils for permissions before starting AppUpdater. After that,
 * onClick and onItemSelected drive everything through shared fields: certMode comes from the mode
 * dialog, certType and currentMode from the certificate spinner, and chinaSelected from the two
 * tabs. Submit validates the visible fields and posts encrypted JSON. A successful reply is stored
 * in AppSettings and opens WebViewActivity2.
 */
package com.fenvero.gnsmrz.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.AppUpdate.AppUpdater;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.dialog.HelpDialog;
import com.fenvero.gnsmrz.dialog.LoginModeDialog;
import com.fenvero.gnsmrz.dialog.NationalityDialog;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.loginV3.PrivacyPolicyDialog;
import com.fenvero.gnsmrz.util.AppUtils;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.webview.WebViewActivity2;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and spinner listener, so onClick and onItemSelected both switch on
 * the view id. Ids without a case fall through and do nothing.
 */
public class Register2Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Loaded once in onCreate from the "AgreeToThePrivacyPolicy" setting. The shown code only uses
     * it there, to decide whether to show the privacy dialog.
     */
    private boolean privacyAgreed;
    private LinearLayout othersLayout;
    private LinearLayout chinaLayout;
    private LinearLayout foreignersLayout;
    private RelativeLayout chinaCheckedLayout;
    private RelativeLayout chinaUncheckedLayout;
    private RelativeLayout foreignersCheckedLayout;
    private RelativeLayout foreignersUncheckedLayout;
    private TextView hotlineText;//话务
    /**
     * Visible only in phone mode (certMode 2). The ID modes and every certificate-type choice hide
     * it again.
     */
    private Button getCodeButton;//获取验证码
    private Button  moreButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // Must be set before anything below runs, because the AppUtils listener, the
        // ResponseCallbacks and the date picker all use activity as their context.
        activity = this;

        // backButton and titleText come from BaseActivity, not from this layout.
        backButton.setVisibility(View.GONE);
        titleText.setText( "宁归来(金陵网证)" );
        privacyAgreed = AppSettings.getInstance().getBoolean("AgreeToThePrivacyPolicy");

        // setCancelable(false) stops the dialog from being dismissed with the back key or an
        // outside touch, so it stays until it closes itself.
        if (!privacyAgreed) {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
            dialog.setCancelable(false);
            dialog.show();
        }

        // AppUtils checks the permissions at launch. AppUpdater is created only when it reports
        // them granted.
        AppUtils.getInstance(this, new AppUtils.OnReadyListener() {
            @Override
            public void onGranted() {
                MiscUtils.logLong("版本升级", "start");
                new AppUpdater(activity);
            }
        });
        // Runs after getInstance has registered the listener. The system's answer arrives in
        // onRequestPermissionsResult below, which hands it back to AppUtils.
        AppUtils.requestPermissions();

        // Shown only when the second-generation ID type is selected, or when the China tab is
        // picked while pwdEdit is visible. Every other type and the foreigners tab hide it.
        othersLayout = findViewById(R.id.ll_others);

        hotlineText = findViewById(R.id.tv_login_activity_hotline);
        hotlineText.setOnClickListener(this);
        getCodeButton = findViewById(R.id.btn_register_getVerification);
        getCodeButton.setOnClickListener(this);
        registerText = findViewById(R.id.TvRegister);
        registerText.setOnClickListener(this);
        registerText2 = findViewById(R.id.TvRegister2);
        registerText2.setOnClickListener(this);
        moreButton = findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);

        chinaLayout = findViewById(R.id.ll_china);
        foreignersLayout = findViewById(R.id.ll_foreigners);
        chinaCheckedLayout = findViewById(R.id.rl_register_china_checked);
        chinaUncheckedLayout = findViewById(R.id.rl_register_china_unchecked);
        foreignersCheckedLayout = findViewById(R.id.rl_register_foreigners_checked);
        foreignersUncheckedLayout = findViewById(R.id.rl_register_foreigners_unchecked);


        // Only the unchecked half of each tab has a listener. Tapping the tab that is already
        // active therefore does nothing, and switching tabs swaps which half is visible.
        chinaUncheckedLayout.setOnClickListener(this);
        foreignersUncheckedLayout.setOnClickListener(this);

        birthLayout1 = findViewById(R.id.ll_register_birth);
        birthLayout1.setOnClickListener(this);
        yearText = findViewById(R.id.tv_register_year);
        monthText = findViewById(R.id.tv_register_month);
        dayText = findViewById(R.id.tv_register_day);

        spinnerType1 = findViewById(R.id.spinner_register_type_1);
        spinnerPlace = findViewById(R.id.spinner_register_place);
        spinnerGender1 = findViewById(R.id.spinner_register_gender_1);
        // All three spinners report to onItemSelected, but only spinnerType1 changes anything
        // there. The place and gender values are read directly at submit.
        spinnerType1.setOnItemSelectedListener(this);
        spinnerPlace.setOnItemSelectedListener(this);
        spinnerGender1.setOnItemSelectedListener(this);

        pwdPrompt = findViewById(R.id.tv_register_pwd_prompt);
        pwdLayout = findViewById(R.id.rl_register_pwd);
        pwdEdit = findViewById(R.id.et_register_pwd);

        placePrompt = findViewById(R.id.tv_register_place_prompt);
        placeLayout = findViewById(R.id.rl_register_place);
        birthPrompt = findViewById(R.id.tv_register_birth_prompt);
        certNumEdit = findViewById(R.id.et_register_cert_num);
        genderPrompt = findViewById(R.id.tv_register_gender_prompt);
        genderLayout = findViewById(R.id.rl_register_gender);

        nationalityText = findViewById(R.id.tv_register_nationality);
        nationalityText.setOnClickListener(this);
        spinnerType2 = findViewById(R.id.spinner_register_type2);
        spinnerType2.setOnItemSelectedListener(this);
        certNumEdit2 = findViewById(R.id.et_register_cert_num2);

        year2Text = findViewById(R.id.tv_register_year2);
        month2Text = findViewById(R.id.tv_register_month2);
        day2Text = findViewById(R.id.tv_register_day2);
        birthLayout2 = findViewById(R.id.ll_register_birth2);
        birthLayout2.setOnClickListener(this);
        // Has no listener. Its label is read and mapped to a gender code only when the foreigners
        // form is submitted.
        spinnerGender2 = findViewById(R.id.spinner_register_gender_2);


        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);


        // Holds the full ID number saved by an earlier ID login or registration check. The field
        // shows only the masked form; the masked-number checks swap the full value back in when
        // the head and tail match.
        cachedIdentity = AppSettings.getInstance().getString("identity");
        if (cachedIdentity != null) {
            certNumEdit.setText(MiscUtils.maskMiddle(cachedIdentity));
        }
    }

    @Override
    public void onClick(View v) {
        // A case that ends in return stops the whole click handling. A case that ends in break
        // leaves the switch normally.
        switch (v.getId()) {


            //------------登录方式切换----------
            case R.id.TvRegister:
                // Opens RegisterActivity through BaseActivity's openActivity helper.
                openActivity(RegisterActivity.class);
                break;

            case R.id.TvRegister2:
                // The listener is assigned before show(), so a choice made in the dialog always
                // reaches onModeSelected below.
                LoginModeDialog dialog = new LoginModeDialog(this);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.listener = new LoginModeDialog.OnLoginModeListener() {
                    @Override
                    public void onModeSelected(int mode) {
                        // Mode 1 is ID plus password, mode 2 is phone plus SMS code, and mode 3
                        // starts the registration check right away. Any other value leaves the
                        // screen unchanged. This is the only place where certMode changes.
                        switch (mode) {
                            case 1:
                                certMode = 1;
                                getCodeButton.setVisibility(View.GONE);
                                // The masked cached number is restored unless the field already
                                // holds exactly 18 characters. A full number the user has typed is
                                // kept.
                                if (cachedIdentity != null) {
                                    if (certNumEdit.getText().toString().trim().length() != 18) {
                                        certNumEdit.setText(MiscUtils.maskMiddle(cachedIdentity));
                                    }
                                }
                                certNumEdit.setHint("请输入身份证号码");
                                // Clears the password field so a code typed for the other mode is
                                // not sent as an 8-digit password.
                                pwdEdit.setText("");
                                pwdEdit.setHint("请输入8位认证密码");
                                break;
                            case 2:
                                certMode = 2;
                                getCodeButton.setVisibility(View.VISIBLE);
                                // Empties the ID field because phone mode needs an 11-digit number
                                // in the same EditText.
                                certNumEdit.setText("");
                                certNumEdit.setHint("请输入手机号码");
                                pwdEdit.setText("");
                                pwdEdit.setHint("请输入验证码");
                                break;
                            // Unlike modes 1 and 2, this mode needs no submit. It validates the
                            // field and sends the request as soon as the dialog reports it.
                            case 3:
                                certMode = 3;
                                getCodeButton.setVisibility(View.GONE);
                                if (cachedIdentity != null) {
                                    if (certNumEdit.getText().toString().trim().length() != 18) {
                                        certNumEdit.setText(MiscUtils.maskMiddle(cachedIdentity));
                                    }
                                }
                                certNumEdit.setHint("请输入身份证号码");


                                // Stored in the certNum field, so the help dialog and a later ID
                                // submit see the value checked here.
                                certNum = certNumEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(certNum)) {
                                    ToastUtils.showToast(Register2Activity.this, "请输入身份证号码", "");
                                    return;
                                }

                                // The length check runs before the mask check, so a masked entry
                                // must also be 18 characters long to reach it.
                                if (certNum.length() != 18) {
                                    ToastUtils.showToast(Register2Activity.this, "请输入18位身份证号码", "");
                                    return;
                                }

                                // 输入的是掩码号码时，首尾四位与缓存一致才使用缓存的完整号码
                                if (certNum.contains("****")) {
                                    // Without a cached number the masked text cannot be turned
                                    // back into a real number, so the field is cleared and the
                                    // user must type the number in full.
                                    if (cachedIdentity == null) {
                                        certNumEdit.setText("");
                                        ToastUtils.showToast(Register2Activity.this, "请重新输入身份证号!", AppConstants.errorStatus);

                                        return;
                                    }
                                    // For example, the entry "ABCD**********WXYZ" is accepted only
                                    // when the cached number also starts with "ABCD" and ends with
                                    // "WXYZ". Any mismatch clears the field.
                                    String enteredHead = certNum.substring(0, 4);
                                    String cachedHead = cachedIdentity.substring(0, 4);
                                    String enteredTail = certNum.substring(certNum.length() - 4);
                                    String cachedTail = cachedIdentity.substring(cachedIdentity.length() - 4);
                                    if (!enteredHead.equals(cachedHead) || !enteredTail.equals(cachedTail)) {
                                        certNumEdit.setText("");
                                        ToastUtils.showToast(Register2Activity.this, "请重新输入身份证号!", AppConstants.errorStatus);
                                        return;
                                    }
                                    MiscUtils.logLong("登录", "-----------");
                                    // Only the request and the stored copy use the full number.
                                    // The field keeps showing the mask.
                                    certNum = cachedIdentity;
                                }

                                HttpHelper httpHelper = new HttpHelper("身份证是否注册");
                                CodeResponse codeResponse = new CodeResponse();

                                // This check and the ID/password login use encryptV2 together with
                                // postV2. The SMS send and the phone login use encrypt together
                                // with post.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("identity", certNum);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                //3.发起网络请求
                                httpHelper.postV2(
                                        CryptoUtil.encryptV2(jsonObject.toString()),
                                        ApiUrls.verificationStateUrl,
                                        new ResponseCallback(activity, codeResponse, "身份证是否注册") {
                                            @Override
                                            protected void onData(String response) throws JSONException {


                                                // The reply's "data" is read as a string and saved
                                                // as the name. getString throws if "data" is
                                                // missing, which leaves onData before anything is
                                                // stored.
                                                JSONObject jsonObject1 = new JSONObject(response);
                                                String name = jsonObject1.getString("data");
                                                // Only the stored setting is updated. The
                                                // cachedIdentity field keeps its value until
                                                // onCreate reads it again.
                                                AppSettings.getInstance().putString("identity", certNum);
                                                AppSettings.getInstance().putString("name", name);
                                                // The face-scan screen is opened only from
                                                // onGranted. The login type is also written
                                                // only there, so nothing is launched unless AppUtils
                                                // calls back.
                                                AppUtils.getInstance(Register2Activity.this.activity, new AppUtils.OnReadyListener() {
                                                    @Override
                                                    public void onGranted() {
                                                        // Writes the same channel value that the phone-login
                                                        // path writes.
                                                        AppSettings.getInstance().putString(AppConstants.channelKey, "11");
                                                        Register2Activity.this.activity.startActivity(new Intent(Register2Activity.this.activity, HtActivity.class)
                                                                .putExtra("type", "HtType_scanface"));

                                                    }
                                                });
                                                AppUtils.requestPermissions();



                                            }
                                        });

                                // Leaves only the inner mode switch. The dialog's listener then
                                // returns.
                                break;
                            default:
                                break;
                        }
                    }
                };
                dialog.show();
                break;

            case R.id.btn_more:
                // Passes certNum as last set by mode 3 or by the ID submit path. Before either has
                // run, it passes the field's default.
                HelpDialog helpDialog = new HelpDialog(Register2Activity.this, certNum);
                helpDialog.getWindow().setGravity(Gravity.BOTTOM);
                helpDialog.show();
                break;
            case R.id.btn_register_getVerification: {
                // The same three phone checks (empty, 11 characters, numeric) run again when the
                // phone login is submitted.
                String phone = certNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                // Rejects the phone when RxDataTool.isNumber reports that it is not a number, even
                // if the length is right.
                boolean num = RxDataTool.isNumber(phone);
                if (!num) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper httpHelperCode = new HttpHelper("获取验证码");
                // Shared with the phone-login submit, which also replaces this field. The local
                // copy on the next line is what the callback reads.
                pendingRequest = new CodeResponse();
                // Submit may replace the field before this reply comes, so the callback keeps its own.
                final CodeResponse sendRequest = pendingRequest;

                //2.准备请求参数
                JSONObject jsonObjectCode = new JSONObject();
                try {
                    jsonObjectCode.put("phone", phone);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                //3.发起网络请求
                httpHelperCode.post(
                        CryptoUtil.encrypt(jsonObjectCode.toString()),
                        ApiUrls.sendLoginSmsUrl,
                        new ResponseCallback(activity, pendingRequest, "获取验证码") {
                            @Override
                            public void handleResponse(String response, int id) {
                                super.handleResponse(response, id);
                                // Reads sendRequest.code after super.handleResponse has run, so
                                // the check sees whatever the base class left there. Only "0"
                                // counts as success.
                                if (sendRequest.code.equals("0")) {
                                    showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                                    // The countdown starts only after a successful send. A failed
                                    // send leaves the button as it was.
                                    RxTool.countDown(getCodeButton, 60000, 10, "获取验证码");
                                }
                            }
                        });
                break;
            }


            //---------时间选择器------------
            case R.id.ll_register_birth:
                showDatePicker(1);
                break;
            case R.id.ll_register_birth2:
                showDatePicker(2);
                break;
            //--------------------------登录方式切换---------


            case R.id.rl_register_china_unchecked:
                // chinaSelected decides which submit branch runs: the Chinese certificate form or
                // the foreigners form.
                chinaSelected = true;
                // othersLayout follows pwdEdit's own visibility, so coming back to the China tab
                // restores it only when the password field is showing.
                if (pwdEdit.getVisibility() == View.VISIBLE) {
                    othersLayout.setVisibility(View.VISIBLE);
                } else {
                    othersLayout.setVisibility(View.GONE);
                }
                chinaLayout.setVisibility(View.VISIBLE);
                foreignersLayout.setVisibility(View.GONE);

                chinaCheckedLayout.setVisibility(View.VISIBLE);
                chinaUncheckedLayout.setVisibility(View.GONE);
                foreignersCheckedLayout.setVisibility(View.GONE);
                foreignersUncheckedLayout.setVisibility(View.VISIBLE);
                // The submit label follows the tab: Chinese text for China, English text for
                // foreigners.
                submitButton.setText("登录");
                break;
            case R.id.rl_register_foreigners_unchecked:
                // The foreigners form never shows othersLayout, whatever type was picked on the
                // China tab.
                othersLayout.setVisibility(View.GONE);
                chinaSelected = false;
                chinaLayout.setVisibility(View.GONE);
                foreignersLayout.setVisibility(View.VISIBLE);

                chinaCheckedLayout.setVisibility(View.GONE);
                chinaUncheckedLayout.setVisibility(View.VISIBLE);
                foreignersCheckedLayout.setVisibility(View.VISIBLE);
                foreignersUncheckedLayout.setVisibility(View.GONE);
                submitButton.setText("Login");
                break;


            //-------------------登录   提交----------


            case R.id.submit:
                if (chinaSelected) {//China开始
                    String code = "";

                    // enteredNum is what the non-ID types send as typed. The ID type reads the
                    // same field again into certNum below.
                    String enteredNum = certNumEdit.getText().toString().trim();
                    // Builds yyyyMMdd from the three text fields that showDatePicker fills. For
                    // example, "1999", "01" and "05" give "19990105".
                    String birth = yearText.getText().toString() + monthText.getText().toString() + dayText.getText().toString();
                    // Read for every type, including type "10", whose path ends at its own break
                    // before gender is used.
                    String gender = spinnerGender1.getSelectedItem().toString();

                    // certType is "" while the spinner shows its placeholder, so a submit without
                    // a chosen type stops here.
                    if (certType == null || certType.length() == 0) {
                        ToastUtils.showToast(this, "请选择证件类型", AppConstants.errorStatus);
                        return;
                    }
                    if (enteredNum == null || enteredNum.length() == 0) {
                        ToastUtils.showToast(this, "请输入证件号码", AppConstants.errorStatus);
                        return;
                    }

                    // The type "10" path ends at the break further down. The birth, gender and
                    // place checks after it apply only to the other Chinese types.
                    if (certType.equals("10")) {     //10 身份证】
                        // Hides the soft keyboard only when a view has focus. getCurrentFocus
                        // returns null otherwise.
                        View view = activity.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        certNum = certNumEdit.getText().toString().trim();
                        password = pwdEdit.getText().toString().trim();


                        if (TextUtils.isEmpty(certNum)) {
                            ToastUtils.showToast(this, "身份证号不能为空!", AppConstants.errorStatus);
                            return;
                        }
                        // Each mode has its own length rule: 18 characters in mode 1 and 11 in
                        // mode 2. Mode 3 has no length rule here.
                        if (certMode == 1) {
                            if (certNum.length() != 18) {
                                ToastUtils.showToast(this, "身份证号应为18位数字!", AppConstants.errorStatus);
                                return;
                            }
                        }


                        // The same field holds a phone number in mode 2, so 11 characters are
                        // expected instead of 18.
                        if (certMode == 2) {
                            if (certNum.length() != 11) {
                                ToastUtils.showToast(this, "手机号应为11位数字!", AppConstants.errorStatus);
                                return;
                            }
                        }


                        // 输入的是掩码号码时，首尾四位与缓存一致才使用缓存的完整号码
                        if (certNum.contains("****")) {
                            if (cachedIdentity == null) {
                                certNumEdit.setText("");
                                ToastUtils.showToast(this, "请重新输入身份证号!", AppConstants.errorStatus);
                                return;
                            }
                            String enteredHead = certNum.substring(0, 4);
                            String cachedHead = cachedIdentity.substring(0, 4);
                            String enteredTail = certNum.substring(certNum.length() - 4);
                            String cachedTail = cachedIdentity.substring(cachedIdentity.length() - 4);
                            if (!enteredHead.equals(cachedHead) || !enteredTail.equals(cachedTail)) {
                                certNumEdit.setText("");
                                ToastUtils.showToast(this, "请重新输入身份证号!", AppConstants.errorStatus);
                                return;
                            }
                            MiscUtils.logLong("登录", "-----------");
                            certNum = cachedIdentity;
                        }
                        // The empty check applies in every mode. The 8-character rule below
                        // applies only in mode 1.
                        if (TextUtils.isEmpty(password)) {
                            ToastUtils.showToast(this, "认证码不能为空!", AppConstants.errorStatus);
                            return;
                        }
                        if (certMode == 1) {
                            if (password.length() != 8) {
                                ToastUtils.showToast(this, "密码不足8位，请输入8位数字密码！", AppConstants.errorStatus);
                                return;
                            }
                        }
                        // Only modes 1 and 2 send a request. With certMode 3, the checks run and
                        // the code goes straight to the break without a network call.
                        if (certMode == 1) {
                            HttpHelper httpHelper = new HttpHelper("登录");
                            CodeResponse codeResponse = new CodeResponse();

                            //2.准备请求参数
                            JSONObject jsonObject = new JSONObject();
                            // The full identity (with the cached number swapped in for a mask) is
                            // sent together with the 8-character password under "number".
                            try {
                                jsonObject.put("identity", certNum);
                                jsonObject.put("number", password);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            //3.发起网络请求
                            httpHelper.postV2(
                                    CryptoUtil.encryptV2(jsonObject.toString()),
                                    ApiUrls.numberLoginUrl,
                                    new ResponseCallback(this, codeResponse, "登录") {
                                        @Override
                                        protected void onData(String response) throws JSONException {

                                            try {
                                                JSONObject jo = new JSONObject(response);
                                                JSONObject jo1 = jo.getJSONObject("data");


                                                // If parsing fails, ResponseCallback shows the
                                                // failure and nothing below is stored or opened.
                                                token = jo1.getString("token").trim();
                                                userInfo = jo1.getString("info").trim();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                throw e;
                                            }
                                            // The identity, token and info are saved under the
                                            // keys "identity", "toke" and "info". These same keys
                                            // are read back at the next start and by the other
                                            // login paths.
                                            AppSettings.getInstance().putString("identity", certNum);
                                            AppSettings.getInstance().putString("toke", token);
                                            AppSettings.getInstance().putString("info", userInfo);
                                            // This channel value differs from the "11" written by
                                            // the phone and face-scan paths.
                                            AppSettings.getInstance().putString(AppConstants.channelKey, "2018082402");

                                            // The web page receives qrIndexUrl with the token
                                            // appended. finish() then removes this screen, so back
                                            // does not return to the login form.
                                            startActivity(new Intent(Register2Activity.this.activity, WebViewActivity2.class)
                                                    .putExtra("url", ApiUrls.qrIndexUrl + token)
                                                    .putExtra("info", userInfo)
                                            );
                                            finish();
                                        }

                                    });
                        } else if (certMode == 2) {
                            // Read again from the same two fields as certNum and password. The
                            // checks repeat those done before sending the SMS, so a code can't be
                            // submitted for a malformed phone.
                            String phone = certNumEdit.getText().toString().trim();
                            String smsCode = pwdEdit.getText().toString().trim();


                            if (TextUtils.isEmpty(phone)) {
                                ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                                return;
                            }
                            if (phone.length() != 11) {
                                ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                                return;
                            }
                            boolean num = RxDataTool.isNumber(phone);
                            if (!num) {
                                ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                                return;
                            }

                            if (TextUtils.isEmpty(smsCode)) {
                                ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                                return;
                            }

                            HttpHelper httpHelper = new HttpHelper("登录验证码校验");
                            // Replaces the shared field. An SMS send still in flight keeps
                            // checking its own copy in sendRequest.
                            pendingRequest = new CodeResponse();

                            //2.准备请求参数
                            JSONObject jsonObject = new JSONObject();
                            MiscUtils.logLong("phone", phone);
                            try {
                                jsonObject.put("phone", phone);
                                jsonObject.put("code", smsCode);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            //3.发起网络请求
                            httpHelper.post(
                                    CryptoUtil.encrypt(jsonObject.toString()),
                                    ApiUrls.phoneLoginUrl,
                                    new ResponseCallback(activity, pendingRequest, "验证码效验") {


                                        @Override
                                        protected void onData(String response) throws JSONException {
                                            JSONObject json = null;

                                            try {

                                                // Expects "data" to be an object with "token" and
                                                // "info" strings. The catch logs the exception and
                                                // rethrows it, so the storing and navigation below
                                                // are skipped.
                                                json = new JSONObject(response);
                                                JSONObject jo2 = json.getJSONObject("data");
                                                token = jo2.getString("token").trim();
                                                userInfo = jo2.getString("info").trim();


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                throw e;
                                            }
                                            // Saves the phone under "phone". The "identity"
                                            // setting and cachedIdentity are left untouched.
                                            AppSettings.getInstance().putString("phone", phone);
                                            AppSettings.getInstance().putString("toke", token);
                                            AppSettings.getInstance().putString("info", userInfo);
                                            AppSettings.getInstance().putString(AppConstants.channelKey, "11");
                                            startActivity(new Intent(Register2Activity.this.activity, WebViewActivity2.class)
                                                    .putExtra("url", ApiUrls.qrIndexUrl + token)
                                                    .putExtra("info", userInfo));
                                            finish();
                                        }
                                    });

                        }
                        // Ends the type "10" submit for all modes, so none of the checks below
                        // apply to it.
                        break;
                    }
                    // A picked date always gives eight characters, for example "19990105". Any
                    // other length means the date fields do not hold a full date.
                    if (birth == null || birth.length() != 8) {
                        ToastUtils.showToast(this, "请选择出生日期", AppConstants.errorStatus);
                        return;
                    }
                    // The placeholder entry contains "请选择", so choosing it counts as no selection.
                    if (gender == null || gender.length() == 0 || gender.contains("请选择")) {
                        ToastUtils.showToast(this, "请选择性别", AppConstants.errorStatus);
                        return;
                    }
                    // "男" becomes "1" and "女" becomes "2". Any other label is sent as its own
                    // text.
                    if (gender.contains("男")) {
                        gender = "1";
                    } else if (gender.contains("女")) {
                        gender = "2";
                    }
                    // Picks the region code from the type: "24" takes it from the place spinner
                    // (HKG or MAC), "06" and "16" give "TWN", and "14" and "25" give "CHN". A
                    // place matching neither branch leaves the code at "".
                    if (certType.equals("24")) {
                        String place = spinnerPlace.getSelectedItem().toString();
                        if (place == null || place.length() == 0 || place.contains("请选择")) {
                            ToastUtils.showToast(this, "请选择常住地", AppConstants.errorStatus);
                            return;
                        }
                        if (place.contains("香港")) {
                            code = "HKG";
                        } else if (place.contains("澳门")) {
                            code = "MAC";
                        }
                    } else if (certType.equals("06") || certType.equals("16")) {
                        code = "TWN";
                    } else if (certType.equals("14") || certType.equals("25")) {
                        code = "CHN";
                    }
                    // Sends enteredNum as typed. The masked-number swap used for the ID type does
                    // not apply here.
                    submitPersonalInfo(enteredNum, certType, code, birth, gender);

                } //China结束


                else {

                    // The nationality text is whatever NationalityDialog last put into
                    // nationalityText.
                    String nationality = nationalityText.getText().toString();
                    String type = spinnerType2.getSelectedItem().toString();
                    String certNum2 = certNumEdit2.getText().toString().trim();
                    String birth2 = year2Text.getText().toString() + month2Text.getText().toString() + day2Text.getText().toString();//20180606
                    String gender2 = spinnerGender2.getSelectedItem().toString();

                    if (nationality == null || nationality.length() == 0) {
                        ToastUtils.showToast(this, "Please select your nationality", AppConstants.errorStatus);
                        return;
                    }
                    // The English placeholder contains "select", so it is rejected here before the
                    // label is mapped to a code.
                    if (type == null || type.length() == 0 || type.contains("select")) {
                        ToastUtils.showToast(this, "Please select certificate type", AppConstants.errorStatus);
                        return;
                    }
                    // Maps the passport label to a type code by substring: "普通"→"14", "外交"→"11",
                    // "公务"→"12", "其它"→"99". A label matching none of them is sent unchanged.
                    if (type.contains("普通")) {
                        type = "14";
                    } else if (type.contains("外交")) {
                        type = "11";
                    } else if (type.contains("公务")) {
                        type = "12";
                    } else if (type.contains("其它")) {
                        type = "99";
                    }
                    if (certNum2 == null || certNum2.length() == 0) {
                        ToastUtils.showToast(this, "Please enter the No. of passpord", AppConstants.errorStatus);
                        return;
                    }
                    if (birth2 == null || birth2.length() != 8) {
                        ToastUtils.showToast(this, "please select Date of birth", AppConstants.errorStatus);
                        return;
                    }
                    if (gender2 == null || gender2.length() == 0 || gender2.contains("select")) {
                        ToastUtils.showToast(this, "please select sex", AppConstants.errorStatus);
                        return;
                    }
                    // Checked in this order: "男"→"1", "女"→"2", "未说明"→"9", "未知"→"0". An unmatched
                    // label is sent as its text.
                    if (gender2.contains("男")) {
                        gender2 = "1";
                    } else if (gender2.contains("女")) {
                        gender2 = "2";
                    } else if (gender2.contains("未说明")) {
                        gender2 = "9";
                    } else if (gender2.contains("未知")) {
                        gender2 = "0";
                    }

                    // Only the ASCII letters of the chosen nationality are sent. For an entry
                    // "12Xy", the code sent is "Xy".
                    submitPersonalInfo(certNum2, type, keepLetters(nationality), birth2, gender2);
                }
                break;


            case R.id.tv_login_activity_hotline:
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:4000000000"));
                startActivity(dialIntent);
                break;
            case R.id.tv_register_nationality:
                NationalityDialog dialog2 = new NationalityDialog(this);
                // The listener writes the choice into nationalityText and closes the dialog. This
                // is the only way the field gets its value in the shown code.
                dialog2.listener = new NationalityDialog.OnItemSelectListener() {
                    @Override
                    public void onSelect(String nationality) {
                        nationalityText.setText(nationality);
                        dialog2.dismiss();
                    }
                };
                dialog2.getWindow().setGravity(Gravity.CENTER);
                // The country list is fetched only while it is empty. After a load that added
                // entries, later taps reuse it without a request. A reply with a non-"0" code adds
                // nothing, so the next tap asks again.
                if (countryList == null || countryList.size() == 0) {
                    HttpHelper httpHelper = new HttpHelper("获取国籍数据");
                    CodeResponse countryResponse = new CodeResponse();
                    ResponseCallback callback = new ResponseCallback(activity, countryResponse, "获取国籍数据") {
                        @Override
                        public void handleResponse(String response, int id) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String code = object.optString("code");
                                if (!code.equals("0")) {
                                    String msg = object.optString("msg");
                                    showMessage(msg, AppConstants.errorStatus);
                                    return;
                                }
                                JSONArray data = object.optJSONArray("data");
                                // Each entry is country_number joined directly to country_name
                                // with no separator. For example, "12" and "Xy" become "12Xy".
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object1 = data.optJSONObject(i);
                                    String country_number = object1.optString("country_number");
                                    String country_name = object1.optString("country_name");
                                    countryList.add(country_number + country_name);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On a parse error the dialog is not shown, and entries already
                                // added stay in countryList.
                                return;
                            }
                            // The dialog is shown only after the list is filled, so it never opens
                            // empty from this path.
                            dialog2.allItems = countryList;
                            dialog2.show();
                        }
                    };
                    // Posted straight through OkHttpUtils with no parameters, tagged with the
                    // HttpHelper instance.
                    OkHttpUtils.post().tag(httpHelper).url(ApiUrls.countryUrl).build().execute(callback);
                } else {
                    dialog2.allItems = countryList;
                    dialog2.show();
                }


                break;
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // getInstance(this) runs before the result is forwarded, and the result is handed to
        // AppUtils, whose listener from onCreate or the face-scan path then decides what to start.
        AppUtils.getInstance(this);
        AppUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the certificate-type spinner has a case that acts. The place, gender and
        // foreign-type spinners are read later at submit.
        switch (parent.getId()) {
            case R.id.spinner_register_type_1:
                // Labels are matched by substring in the order below. The first branch that
                // matches wins, so a label containing more than one keyword follows the earlier
                // branch.
                String item1 = spinnerType1.getSelectedItem().toString();
                if (item1.contains("请选择")) {
                    othersLayout.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    // Clearing certType makes submit reject the form until a real type is picked.
                    certType = "";
                    // The currentMode guard skips showFieldsForMode when that mode is already laid
                    // out. The view changes above it still run every time.
                    if (currentMode == 1) {
                        return;
                    }
                    // 1 : 证件登录信息完善界面   2.港澳通行证    3.非二代身份证

                    showFieldsForMode(1);

                } else if (item1.contains("第二代")) {
                    // Only the second-generation ID shows othersLayout and sets type "10", the
                    // only type that uses the password path on submit.
                    othersLayout.setVisibility(View.VISIBLE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    certType = "10";
                    if (currentMode == 1) {
                        return;
                    }
                    showFieldsForMode(1);

                } else if (item1.contains("港澳")) {
                    othersLayout.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    // Type "24" is the only one that uses mode 2, which shows the place spinner
                    // used to choose HKG or MAC.
                    certType = "24";
                    if (currentMode == 2) {
                        return;
                    }
                    showFieldsForMode(2);

                } else if (item1.contains("一次")) { //台湾通行证
                    othersLayout.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    // Types "06", "16", "14" and "25" all use mode 3 (birth date and gender, no
                    // place and no password). They differ only in the code sent.
                    certType = "06";
                    if (currentMode == 3) {
                        return;
                    }
                    showFieldsForMode(3);


                } else if (item1.contains("五年")) { //台湾通行证

                    othersLayout.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    certType = "16";
                    if (currentMode == 3) {
                        return;
                    }
                    showFieldsForMode(3);

                } else if (item1.contains("护照")) {
                    othersLayout.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    certType = "14";
                    if (currentMode == 3) {
                        return;
                    }
                    showFieldsForMode(3);

                } else if (item1.contains("旅行证")) {
                    othersLayout.setVisibility(View.GONE);
                    getCodeButton.setVisibility(View.GONE);
                    certNumEdit.setHint("请输入证件号码");
                    certType = "25";
                    if (currentMode == 3) {
                        return;
                    }
                    showFieldsForMode(3);
                }

                break;

            case R.id.spinner_register_place:
            case R.id.spinner_register_gender_1:
            case R.id.spinner_register_type2:
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sets currentMode and toggles each prompt together with its layout: mode 1 shows only the
     * password, mode 2 shows place, birth and gender, and mode 3 shows birth and gender. Any other
     * value changes nothing.
     */
    private void showFieldsForMode(int mode) {
        switch (mode) {
            case 1: //普通中国人
                currentMode = 1;
                pwdPrompt.setVisibility(View.VISIBLE);
                pwdLayout.setVisibility(View.VISIBLE);

                placePrompt.setVisibility(View.GONE);
                placeLayout.setVisibility(View.GONE);

                birthPrompt.setVisibility(View.GONE);
                birthLayout1.setVisibility(View.GONE);

                genderPrompt.setVisibility(View.GONE);
                genderLayout.setVisibility(View.GONE);

                break;
            case 2: //港澳通行证
                currentMode = 2;
                pwdPrompt.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);

                placePrompt.setVisibility(View.VISIBLE);
                placeLayout.setVisibility(View.VISIBLE);

                birthPrompt.setVisibility(View.VISIBLE);
                birthLayout1.setVisibility(View.VISIBLE);

                genderPrompt.setVisibility(View.VISIBLE);
                genderLayout.setVisibility(View.VISIBLE);
                break;
            case 3: //台湾通行证 ， 护照，       旅行证
                currentMode = 3;
                pwdPrompt.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);

                placePrompt.setVisibility(View.GONE);
                placeLayout.setVisibility(View.GONE);

                birthPrompt.setVisibility(View.VISIBLE);
                birthLayout1.setVisibility(View.VISIBLE);

                genderPrompt.setVisibility(View.VISIBLE);
                genderLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Sends a personal-details login for the China non-ID types and for the foreigners form. Each
     * argument goes into the JSON under the short key written next to it.
     */
    private void submitPersonalInfo(final String certNum, final String type, final String code, final String birth, final String gender) {


        JSONObject jsonObjectCheckCard = new JSONObject();
        try {
            jsonObjectCheckCard.put("zjhm", certNum);
            jsonObjectCheckCard.put("zjzl", type);
            jsonObjectCheckCard.put("gjdq", code);
            jsonObjectCheckCard.put("csrq", birth);
            jsonObjectCheckCard.put("xb", gender);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        final CodeResponse checkCodeResponse = new CodeResponse();
        // Replaced on every call and used as the OkHttp tag for this request.
        requestTag = new HttpHelper("其它登录");


        //3.发起网络请求
        OkHttpUtils.post().tag(requestTag).url(ApiUrls.checkCardUrl).addParam("param", CryptoUtil.encrypt(jsonObjectCheckCard.toString())).build().execute(new ResponseCallback(activity, checkCodeResponse, "登录") {

            @Override
            protected void onData(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns "" when "data" is missing. If the body is not JSON, the
                    // catch leaves token with whatever value it held before.
                    token = jsonObject.optString("data");


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Stored under the same "toke" key as the other login paths, even when the token
                // is empty.
                AppSettings.getInstance().putString("toke", token);

                // Unlike the ID and phone logins, this path does not call finish(), so this screen
                // stays in the back stack. The token is encrypted again before it goes into the
                // page address.
                activity.startActivity(new Intent(activity, WebViewActivity2.class).putExtra("url", "https://portal.example/app/gwindex?token=" + CryptoUtil.encrypt(token)));

            }
        });

    }




    // 只保留英文字母
    private static String keepLetters(String str) {
        // Keeps only the ASCII letters a–z and A–Z, in their original order. For example, "12Xy"
        // gives "Xy" and "Côte" gives "Cte". An empty input gives "".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    private HttpHelper requestTag;

    // which：1 填写第一组出生日期，否则填写第二组
    private void showDatePicker(final int which) {
        // Opens in the holo light theme at today's date. The year, month and day each come from a
        // fresh China-locale Calendar.
        DatePickerDialog picker = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String yearString = String.valueOf(year);
                // The picker's month is zero-based, so 1 is added before padding. For example,
                // year 1999, month 0 and day 5 give "1999", "01" and "05".
                String monthString = (month + 1) < 10 ? "0" + (month + 1) : (month + 1) + "";
                String dayString = dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth);
                // which is 1 for the China form's date fields. Any other value fills the
                // foreigners form's fields.
                if (which == 1) {
                    yearText.setText(yearString);  //1999
                    monthText.setText(monthString);
                    dayText.setText(dayString);

                } else {
                    year2Text.setText(yearString);
                    month2Text.setText(monthString);
                    day2Text.setText(dayString);
                }
            }
        }, Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR),
                Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH),
                Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_MONTH));
        picker.show();
    }




    /**
     * These prompt and layout pairs are shown or hidden only by showFieldsForMode.
     */
    private TextView pwdPrompt;
    private RelativeLayout pwdLayout;
    private TextView placePrompt;
    private RelativeLayout placeLayout;
    private TextView birthPrompt;
    private TextView genderPrompt;
    private RelativeLayout genderLayout;


    private TextView registerText;
    private TextView registerText2;

    private LinearLayout birthLayout1;   //时间
    private TextView yearText;
    private TextView monthText;
    private TextView dayText;
    private Spinner spinnerType1;
    private Spinner spinnerPlace;
    private EditText pwdEdit;
    private Spinner spinnerGender1;


    private TextView nationalityText;//国籍
    private Spinner spinnerType2;

    private EditText certNumEdit2;
    private LinearLayout birthLayout2;
    private TextView year2Text;
    private TextView month2Text;
    private TextView day2Text;
    private Spinner spinnerGender2;
    private Button submitButton;


    /**
     * Set to this in onCreate. It is used as the context for callbacks and dialogs that run later.
     */
    Activity activity;


    private EditText certNumEdit;
    /**
     * Stays "" until the type spinner picks a real type. After that it holds one of "10", "24",
     * "06", "16", "14" or "25".
     */
    private String certType = "";
    /**
     * Starts true, so submit uses the China form until the foreigners tab is tapped.
     */
    private boolean chinaSelected = true;

    /**
     * Replaced by each SMS send and each phone-login submit.
     */
    CodeResponse pendingRequest;
    /**
     * Starts empty and is filled once by the country request. Later nationality taps reuse it.
     */
    ArrayList<String> countryList = new ArrayList<>();
    /**
     * Only the login-mode dialog changes it. Value 3 is also stored, and at submit it passes the
     * checks without sending a request.
     */
    int certMode = 1; //1 : 证件登录    2.手机号登录

    /**
     * certNum is filled by mode 3 and by the ID submit, and holds the full number after a mask
     * swap. password is read from pwdEdit at submit.
     */
    String certNum, password;
    /**
     * Filled inside the login callbacks, then stored and appended to the web page address.
     */
    String token, userInfo;

    /**
     * Read only in onCreate. The mask checks compare its first and last four characters, so a
     * stored value must be at least four characters long.
     */
    String cachedIdentity;


    /**
     * Starts at 1, so choosing the placeholder or the second-generation ID first does not run
     * showFieldsForMode(1) again.
     */
    private int currentMode = 1;

}
