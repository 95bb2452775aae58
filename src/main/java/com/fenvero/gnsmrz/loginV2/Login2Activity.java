/*
 * Login screen that checks that two text fields are filled, then posts the encrypted values to one
 * of two login endpoints, chosen by whether the ID-card radio button is checked. onCreate binds
 * the views and makes this activity the click listener, so every click reaches onClick. On a
 * successful response, the callback reads token and info from the "data" object. It then opens
 * WebViewActivity2 with the token appended to the QR index URL and finishes this activity.
 */
package com.fenvero.gnsmrz.loginV2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.fenvero.gnsmrz.register.RegisterActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2Activity extends BaseActivity implements View.OnClickListener {

	private EditText nameEditText, passwordEditText;
    private Button loginButton;
    private TextView registerTextView, registerTextView2;
    private RadioGroup loginTypeGroup;
    private RadioButton idCardRadio, phoneRadio;
    private HttpHelper request;
    private CodeResponse listener;
    /**
     * Both values are read and trimmed only when the login button is pressed. The credential is
     * sent under the key "number" in the ID-card branch and under "password" in the phone branch.
     */
    private String identity;
    private String credential;
    /**
     * Set inside the response callbacks just before the web view is started, and overwritten on
     * each successful login.
     */
    String token,userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login2);
        nameEditText = (EditText) findViewById(R.id.et_name);
        passwordEditText = (EditText) findViewById(R.id.et_pwd);
        loginButton = (Button) findViewById(R.id.BtnLogin);
        loginButton.setOnClickListener(this);
		// backButton and titleText are fields inherited from BaseActivity.
		backButton.setVisibility(View.GONE);
		titleText.setText("金陵网证");

		registerTextView = (TextView) findViewById(R.id.TvRegister);
		registerTextView.setOnClickListener(this);
		registerTextView2 = (TextView) findViewById(R.id.TvRegister2);
		registerTextView2.setOnClickListener(this);

        // The radio buttons also send their clicks to onClick, where those cases do nothing. The
        // login mode is read only through idCardRadio.isChecked() when login is pressed.
        idCardRadio = (RadioButton) findViewById(R.id.RadioButton1);
        idCardRadio.setOnClickListener(this);
        phoneRadio = (RadioButton) findViewById(R.id.RadioButton2);
        phoneRadio.setOnClickListener(this);
        loginTypeGroup = (RadioGroup) findViewById(R.id.RadioGroup);
        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            }
        });

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnLogin:
            // Trimming makes whitespace-only input count as empty. For example, "   " becomes "",
            // so the first toast is shown and nothing is sent.
            identity = nameEditText.getText().toString().trim();
            credential = passwordEditText.getText().toString().trim();
            // identity is checked before credential, so at most one toast is shown per press.
            if (TextUtils.isEmpty(identity)) {
                ToastUtils.showToast(this, "身份证号不能为空!", AppConstants.normalStatus);
                return;
            } else if (TextUtils.isEmpty(credential)) {
                ToastUtils.showToast(this, "认证码不能为空!", AppConstants.normalStatus);
                return;
            }

            // A new helper and response listener are created on every press, and the fields keep
            // only the latest pair.
            request = new HttpHelper("登录");
            listener = new CodeResponse();
            // If neither radio button is checked, the else branch runs, so phone login is the
            // fallback.
            if(idCardRadio.isChecked()) {
                JSONObject paramsJsonObject = new JSONObject();
                try {
                    paramsJsonObject.put("identity", identity);
                    paramsJsonObject.put("number", credential);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This branch uses postV2 with encryptV2, while the phone branch uses post
                // with encrypt; each endpoint expects its own call and encoding, so do not
                // swap them.
                request.postV2(CryptoUtil.encryptV2(paramsJsonObject.toString()), ApiUrls.numberLoginUrl,
                        new ResponseCallback(this,listener,"登录") {
                            @Override
                            protected void onData(String response) throws JSONException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getJSONObject and getString throw when "data", "token" or
                                    // "info" is missing, so a response must contain all three
                                    // before navigation happens.
                                    JSONObject data=jsonObject.getJSONObject("data");
                                    token=data.getString("token").trim();
                                    userInfo=data.getString("info").trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // ResponseCallback shows the parse failure; the page does not
                                    // open and the login screen stays.
                                    throw e;
                                }
                                // The trimmed token is concatenated to qrIndexUrl with no
                                // encoding. finish() removes this screen, so going back from the
                                // web view does not return to the login form.
                                startActivity(new Intent(Login2Activity.this.activity, WebViewActivity2.class).putExtra("url",ApiUrls.qrIndexUrl+token).putExtra("info",userInfo));
                                finish();
                            }
                        });
            }else {
                JSONObject paramsJsonObject = new JSONObject();
                try {
                    paramsJsonObject.put("identity", identity);
                    paramsJsonObject.put("password", credential);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the parameter names are logged, never the credentials
                MiscUtils.logLong("[登录 -参数]", String.valueOf(paramsJsonObject.names()));
                request.post(CryptoUtil.encrypt(paramsJsonObject.toString()), ApiUrls.loginUrl,
                        new ResponseCallback(activity,listener,"手机号登录") {
                            @Override
                            protected void onData(String response) throws JSONException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject data=jsonObject.getJSONObject("data");
                                    token=data.getString("token").trim();
                                    userInfo=data.getString("info").trim();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Same as the other branch: a parse failure is shown and the
                                    // web view does not open.
                                    throw e;
                                }
                                startActivity(new Intent(Login2Activity.this.activity, WebViewActivity2.class).putExtra("url",ApiUrls.qrIndexUrl+token).putExtra("info",userInfo));
                                finish();
                            }
                        });
            }
            break;
		// Only TvRegister opens registration. The radio ids and TvRegister2 fall through to
		// default and do nothing.
		case R.id.TvRegister:
			openActivity(RegisterActivity.class);
			break;
        case R.id.RadioButton1:
        case R.id.RadioButton2:
        case R.id.TvRegister2:
		default:
			break;
		}

	}

}
