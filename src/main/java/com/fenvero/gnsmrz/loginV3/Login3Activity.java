/*
 * Runs the login screen. The first field holds an 18-character identity number or an 11-digit
 * phone, depending on mode. Each login request is built as JSON, encrypted and posted. On success
 * the token and info are saved to AppSettings, WebViewActivity2 opens with a token URL, and this
 * activity finishes. One onClick dispatches every view registered in onCreate by id. The mode
 * dialog rewrites mode, field text and hints; mode 3 checks registration and hands off to
 * HtActivity once AppUtils reports ready. onCreate restores the saved identity (masked) and phone,
 * binds the safe keyboard and gates startup on privacy consent and an update check.
 */
package com.fenvero.gnsmrz.loginV3;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.AppUpdate.AppUpdater;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.AppUtils;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.dialog.HelpDialog;
import com.fenvero.gnsmrz.dialog.LoginModeDialog;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.register.RegisterActivity;
import com.fenvero.gnsmrz.safekeyboard.KeyboardTouchListener;
import com.fenvero.gnsmrz.safekeyboard.SafeKeyboard;
import com.fenvero.gnsmrz.webview.WebViewActivity2;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import org.json.JSONException;
import org.json.JSONObject;

public class Login3Activity extends BaseActivity implements View.OnClickListener{

    /**
     * nameEt carries the identity number in modes 1 and 3 and the phone number in mode 2;
     * passwordEt carries the 8-character password in mode 1 and the SMS code in mode 2.
     */
    EditText nameEt,passwordEt;
    Button getVerCodeBtn;
    private Button BtnLogin;
    private TextView TvRegister,TvRegister2;
    private Button btnMore;
    /**
     * Assigned only by the login button and by choosing mode 3, and replaced by oldUserName when
     * masked text is confirmed.
     */
    String name;
    private String password;
    /**
     * token and info come from the data object of a successful login reply; both are saved to
     * AppSettings and forwarded to WebViewActivity2.
     */
    String token;
    String info;
    private boolean isAgree;
    SafeKeyboard keyboard;
    /**
     * Phone number read from AppSettings key "phone" in onCreate, put back into nameEt when mode 2
     * is chosen.
     */
    String etshow = "";
    /**
     * Identity read from AppSettings key "identity"; nameEt shows its masked form, and the login
     * and mode-3 paths swap matching masked text back to this full value.
     */
    String oldUserName;
    private TextView tvHotline;
    /**
     * Reply holder for the SMS send and SMS login; the identity login and registration check use
     * local instances instead.
     */
    CodeResponse request;
    int mode = 1; //1:身份证号登录 2:验证码登录 3:刷脸认证

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The phone must be non-empty, exactly 11 characters and numeric before an SMS code is
            // requested; each failure shows a toast and stops.
            case R.id.btn_login3_activity_getVerification: {
                String phone = nameEt.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                    return;
                }
                if (phone.length() != 11 ) {
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }
                if (!RxDataTool.isNumber(phone)){
                    ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                    return;
                }

                //发送验证码
                final HttpHelper httpHelper = new HttpHelper("获取验证码");
                request = new CodeResponse();
                // Submit may replace the field before this reply comes, so the callback keeps its own.
                final CodeResponse sendRequest = request;
                JSONObject jb = new JSONObject();
                try {
                    jb.put("phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The phone goes out as {"phone": ...}, encrypted with CryptoUtil.encrypt and sent
                // with post, the same pairing the SMS login uses.
                httpHelper.post(CryptoUtil.encrypt(jb.toString()), ApiUrls.sendLoginSmsUrl,new ResponseCallback(activity, request, "获取验证码") {
                    @Override
                    public void onResponse(String response, int id) {
                        // onResponse delegates to handleResponse, so the base handling runs before
                        // the success check below.
                        handleResponse(response, id);
                    }

                    @Override
                    public void handleResponse(final String info, int id) {
                        super.handleResponse(info, id);
                        // A code of "0" counts as success; only then is the toast shown and
                        // RxTool.countDown started on the button with 60000 and 10.
                        if (sendRequest.code.equals("0")) {
                            showMessage("验证码发送成功,请注意查收！", AppConstants.successStatus);
                            RxTool.countDown(getVerCodeBtn,60000,10,"获取验证码");
                        }
                    }
                });
                break;
            }
            case R.id.BtnLogin:
                //隐藏键盘
                View view = getCurrentFocus();
                // getCurrentFocus returns null when no view has focus, so the soft keyboard is
                // hidden only when one does.
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Both values are trimmed, so surrounding spaces never count toward the length
                // checks below.
                name = nameEt.getText().toString().trim();
                password = passwordEt.getText().toString().trim();

                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "身份证号不能为空!", AppConstants.errorStatus);
                    return;
                }

                // Length rules depend on mode: mode 1 needs exactly 18 characters, mode 2 exactly
                // 11, and mode 3 gets only the empty check.
                if (mode == 1){
                    if (name.length() != 18){
                        ToastUtils.showToast(this, "身份证号应为18位数字!", AppConstants.errorStatus);
                        return;
                    }
                }

                if (mode == 2){
                    if (name.length() != 11 ) {
                        ToastUtils.showToast(this, "手机号应为11位数字!", AppConstants.errorStatus);
                        return;
                    }
                }

                // Text containing "****" is taken as the masked saved identity left in place. It
                // is accepted only if its first and last four characters match oldUserName, and
                // then name becomes the full saved value. For example, a saved 123456789012345678
                // matches field text 1234**********5678 on "1234" and "5678". With no saved
                // identity or a mismatch, the field is cleared. In mode 1 the masked text must
                // already have passed the 18-character check.
                if (name.contains("****")){
                    if (oldUserName == null){
                        nameEt.setText("");
                        ToastUtils.showToast(this,"请重新输入身份证号!",AppConstants.errorStatus);
                        return;
                    }else {
                        if (!name.substring(0,4).equals(oldUserName.substring(0,4)) || !name.substring(name.length() - 4).equals(oldUserName.substring(oldUserName.length() - 4))){
                            nameEt.setText("");
                            ToastUtils.showToast(this,"请重新输入身份证号!",AppConstants.errorStatus);
                            return;
                        }else {
                            MiscUtils.logLong("登录","-----------");
                            name = oldUserName;
                        }
                    }
                }

                // An empty password or code is rejected whatever the mode.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(this, "认证码不能为空!", AppConstants.errorStatus);
                    return;
                }

                if (mode == 1){
                    // Only mode 1 enforces a length here: exactly 8 characters.
                    if (password.length() != 8) {
                        ToastUtils.showToast(this, "密码不足8位，请输入8位数字密码！", AppConstants.errorStatus);
                        return;
                    }
                }

                // Mode 1 posts identity and number, encrypted with encryptV2 and sent with postV2,
                // to the identity login URL; its local reply holder leaves the request field
                // untouched.
                if (mode == 1) {
                    final HttpHelper numberHelper = new HttpHelper("登录");
                    final CodeResponse request = new CodeResponse();


                    JSONObject json = new JSONObject();
                    try {
                        json.put("identity", name);
                        json.put("number", password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String params = CryptoUtil.encryptV2(json.toString());
                    numberHelper.postV2(params, ApiUrls.numberLoginUrl, new ResponseCallback(
                            this, request,"登录") {

                        @Override
                        protected void onData(String data) throws JSONException {
                            try {
                                JSONObject responseJson = new JSONObject(data);
                                JSONObject dataJson =  responseJson.getJSONObject("data");
                                // If parsing fails, ResponseCallback shows the failure and nothing
                                // below runs.
                                token = dataJson.getString("token").trim();
                                info = dataJson.getString("info").trim();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                throw e;
                            }

                            // Saves identity for the next launch's masked prefill, the token under
                            // the key "toke", info, and a fixed channel value; the SMS path writes
                            // "phone" instead of "identity" and a different channel.
                            AppSettings.getInstance().put("identity", name);
                            AppSettings.getInstance().put("toke", token);
                            AppSettings.getInstance().put("info", info);
                            AppSettings.getInstance().put(AppConstants.channelKey, "2018082402");
                            // The token is appended to qrIndexUrl to form the page URL, and
                            // finish() drops the login screen so back does not return to it.
                            startActivity(new Intent(activity, WebViewActivity2.class).putExtra("url", ApiUrls.qrIndexUrl + token).putExtra("info", info));
                            finish();

                        }
                    });


                } else if (mode ==2){
                    // Mode 2 re-reads and re-checks the phone and requires a non-empty code; the
                    // code has no length rule.
                    final String phone = nameEt.getText().toString().trim();
                    String code = passwordEt.getText().toString().trim();

                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showToast(this, "手机号不能为空！", AppConstants.errorStatus);
                        return;
                    }
                    if (phone.length() != 11 ) {
                        ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                        return;
                    }
                    if (!RxDataTool.isNumber(phone)){
                        ToastUtils.showToast(this, "手机号格式不正确！", AppConstants.errorStatus);
                        return;
                    }

                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                        return;
                    }

                    // Unlike mode 1, the SMS login replaces the request field and pairs encrypt
                    // with post.
                    final HttpHelper httpHelper = new HttpHelper("登录验证码校验");
                    request = new CodeResponse();
                    JSONObject json = new JSONObject();
                    MiscUtils.logLong("phone", phone);
                    try {
                        json.put("phone", phone);
                        json.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    httpHelper.post(CryptoUtil.encrypt(json.toString()), ApiUrls.phoneLoginUrl, new ResponseCallback(
                            activity, request,"验证码效验") {

                        @Override
                        protected void onData(String data) throws JSONException {
                            try {
                                JSONObject responseJson = new JSONObject(data);
                                JSONObject dataJson =  responseJson.getJSONObject("data");
                                token = dataJson.getString("token").trim();
                                info = dataJson.getString("info").trim();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                throw e;
                            }

                            // Storing the phone lets onCreate restore it into etshow on the next
                            // launch; the "identity" key is left as it was.
                            AppSettings.getInstance().put("phone", phone);
                            AppSettings.getInstance().put("toke", token);
                            AppSettings.getInstance().put("info", info);
                            AppSettings.getInstance().put(AppConstants.channelKey, "11");
                            startActivity(new Intent(activity, WebViewActivity2.class).putExtra("url", ApiUrls.qrIndexUrl + token).putExtra("info", info));
                            finish();

                        }
                    });
                }
                // In mode 3 neither branch runs, so the login button only validates the inputs.
                break;
            case R.id.tv_login_activity_hotline:
                // ACTION_DIAL opens the dialer with the hotline number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4001234567");
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.TvRegister:
                openActivity(RegisterActivity.class);
                break;
            // LoginModeDialog picks the mode; its listener updates mode, the code button's
            // visibility, the field text and the hints.
            case R.id.TvRegister2:
                //弹框选择登录方式
                final LoginModeDialog  loginModeDialog = new LoginModeDialog(this);
                //设置dialog位置
                loginModeDialog.getWindow().setGravity(Gravity.CENTER);
                loginModeDialog.listener = new LoginModeDialog.OnLoginModeListener() {
                    @Override
                    public void onModeSelected(int selected) {
                        switch (selected){
                            case 1:
                                // Mode 1 hides the code button and shows the masked saved identity
                                // if there is one, otherwise leaving nameEt as it is; the password
                                // is always cleared.
                                mode = 1;
                                getVerCodeBtn.setVisibility(View.GONE);
                                if (oldUserName != null)  nameEt.setText(MiscUtils.maskMiddle(oldUserName));
                                nameEt.setHint("请输入身份证号码");
                                passwordEt.setText("");
                                passwordEt.setHint("请输入8位认证密码");
                                break;
                            case 2:
                                // Mode 2 shows the code button and replaces nameEt with the saved
                                // phone.
                                mode = 2;
                                getVerCodeBtn.setVisibility(View.VISIBLE);
                                nameEt.setText(etshow);
                                nameEt.setHint("请输入手机号码");
                                passwordEt.setText("");
                                passwordEt.setHint("请输入验证码");
                                break;
                            case 3:
                                // Mode 3 acts at once rather than on the login button. It restores
                                // the masked identity unless the field already holds 18
                                // characters, validates it, and asks the server whether that
                                // identity is registered.
                                mode = 3;
                                getVerCodeBtn.setVisibility(View.GONE);
                                String shown = nameEt.getText().toString().trim();
                                if (oldUserName!= null) {
                                    if (shown.length() != 18) {
                                        nameEt.setText(MiscUtils.maskMiddle(oldUserName));
                                    }
                                }
                                nameEt.setHint("请输入身份证号码");

                                name = nameEt.getText().toString().trim();
                                if (TextUtils.isEmpty(name)) {
                                    // These toasts pass an empty status string rather than
                                    // AppConstants.errorStatus.
                                    ToastUtils.showToast(Login3Activity.this, "请输入身份证号码", "");
                                    return;
                                }
                                if (name.length() != 18) {
                                    ToastUtils.showToast(Login3Activity.this, "请输入18位身份证号码", "");
                                    return;
                                }

                                // Same masked-text rule as on the login button: matching first and
                                // last four characters swap in oldUserName, anything else clears
                                // the field.
                                if (name.contains("****")){
                                    if (oldUserName == null){
                                        nameEt.setText("");
                                        ToastUtils.showToast(Login3Activity.this,"请重新输入身份证号!",AppConstants.errorStatus);
                                        return;
                                    }
                                    if (!name.substring(0,4).equals(oldUserName.substring(0,4)) || !name.substring(name.length() - 4).equals(oldUserName.substring(oldUserName.length() - 4))){
                                        nameEt.setText("");
                                        ToastUtils.showToast(Login3Activity.this,"请重新输入身份证号!",AppConstants.errorStatus);
                                        return;
                                    }else {
                                        MiscUtils.logLong("登录","-----------");
                                        name = oldUserName;
                                    }
                                }

                                HttpHelper httpHelper = new HttpHelper("身份证是否注册");
                                CodeResponse request = new CodeResponse();
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("identity",name);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String params = CryptoUtil.encryptV2(json.toString());
                                // The identity is encrypted with encryptV2 and posted with postV2
                                // to checkCardUrl; the reply's data string is what gets saved
                                // under "name".
                                httpHelper.postV2(params, ApiUrls.checkCardUrl, new ResponseCallback(
                                        activity, request,"身份证是否注册") {
                                    @Override
                                    protected void onData(String data) throws JSONException {
                                        JSONObject jsonObject = new JSONObject(data);
                                        String nameV = jsonObject.getString("data");

                                        // Unlike the login paths, this activity is not finished;
                                        // HtActivity is started on top of it with type
                                        // "HtType_scanface".
                                        AppSettings.getInstance().put("identity", name);
                                        AppSettings.getInstance().put("name", nameV);
                                        // HtActivity starts only after AppUtils reports ready.
                                        // requestPermissions() below triggers that readiness, so it
                                        // must come after getInstance.
                                        AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {
                                            @Override
                                            public void onGranted() {
                                                AppSettings.getInstance().put(AppConstants.channelKey, "11");
                                                activity.startActivity(new Intent(activity, HtActivity.class).putExtra("type", "HtType_scanface"));
                                            }
                                        });
                                        AppUtils.requestPermissions();
                                    }
                                });
                                        // Reached only after the request is sent; each validation
                                        // failure above returns out of onModeSelected instead.
                                        break;
                        }
                    }
                };
                loginModeDialog.show();
                break;
            case R.id.btn_more:
                // name is null here until a login or mode-3 attempt has set it.
                final HelpDialog helpDialog  = new HelpDialog(this,name);
                //设置dialog位置
                helpDialog.getWindow().setGravity(Gravity.BOTTOM);
                helpDialog.show();

                break;
                default:
                    // Any id not matched above only hides the safe keyboard if it is showing.
                    if (keyboard.isShowing()) keyboard.hide();
                    break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login3);

        // activity is the context the response callbacks and AppUtils listeners use, so it is set
        // before any view gets a click listener.
        activity=this;
        //title
        backButton.setVisibility(View.GONE);
        titleText.setText("金陵网证");

        //nameEt
        nameEt = (EditText) findViewById(R.id.et_name);

        //passwordEt
        passwordEt = (EditText) findViewById(R.id.et_pwd);

        //getVerCodeBtn
        getVerCodeBtn = (Button) findViewById(R.id.btn_login3_activity_getVerification);
        getVerCodeBtn.setOnClickListener(this);

        //BtnLogin
        BtnLogin = (Button) findViewById(R.id.BtnLogin);
        BtnLogin.setOnClickListener(this);

        //TvRegister
        TvRegister = (TextView) findViewById(R.id.TvRegister);
        TvRegister.setOnClickListener(this);

        //TvRegister2
        TvRegister2 = (TextView) findViewById(R.id.TvRegister2);
        TvRegister2.setOnClickListener(this);

        //问号按钮
        btnMore = (Button) findViewById(R.id.btn_more);
        btnMore.setOnClickListener(this);

        //热线
        tvHotline = (TextView) findViewById(R.id.tv_login_activity_hotline);
        tvHotline.setOnClickListener(this);

        // The saved identity becomes oldUserName and only its masked form goes into the field.
        String nameShow = AppSettings.getInstance().getString("identity");
        oldUserName = nameShow;
        if (nameShow != null){
            nameEt.setText(MiscUtils.maskMiddle(nameShow));
        }

        etshow = AppSettings.getInstance().getString("phone");

        //键盘
        KeyboardView keyboardView = (KeyboardView) findViewById(R.id.keyboardview);
        // The safe keyboard keeps a fixed key order with no key preview and is bound only to
        // nameEt; KeyboardTouchListener routes touches on nameEt to it, and IdentityFocusListener
        // hides it when focus leaves.
        SafeKeyboard.SafeKeyboardBuilder sb = SafeKeyboard.builder(this);
        sb.randomOrder = false;
        sb.showPreview = false;
        keyboard = sb.bindEditText(nameEt).setKeyboardView(keyboardView).build();
        nameEt.setOnTouchListener(new KeyboardTouchListener(keyboard));

        nameEt.setOnFocusChangeListener(new IdentityFocusListener(this));

        // Without stored consent, a non-cancelable privacy dialog opens; declining there finishes
        // this activity.
        isAgree = AppSettings.getInstance().getBoolean("AgreeToThePrivacyPolicy");
        if(!isAgree){
            final PrivacyPolicyDialog pdialog  = new PrivacyPolicyDialog(this);
            pdialog.setCancelable(false);
            pdialog.show();
        }

        // The update check waits until AppUtils is ready. requestPermissions() then starts that
        // process.
        AppUtils.getInstance(this, new AppUtils.OnReadyListener() {
            @Override
            public void onGranted() {
                MiscUtils.logLong("版本升级","start");
                new AppUpdater(Login3Activity.this);
            }
        });

        AppUtils.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // getInstance(this) runs first with this activity; only requestCode and grantResults are
        // forwarded, not the permission names.
        AppUtils.getInstance(this);
        AppUtils.onRequestPermissionsResult(requestCode,grantResults);
    }

}
