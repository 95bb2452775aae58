/*
 * Collects a real name and an ID card number, with the number typed on a SafeKeyboard, and lets
 * the user pick between a name mode and a face mode. Submit checks both fields locally, posts them
 * as encrypted JSON to the identity-auth URL, and when the reply brings data opens SMSActivity
 * carrying the chosen mode as isNameMode, then stores name and identity in AppSettings. The mode
 * is only a flag here; SMSActivity uses it to choose the screen after phone verification.
 */
package com.fenvero.gnsmrz.register;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.fenvero.gnsmrz.safekeyboard.KeyboardTouchListener;
import com.fenvero.gnsmrz.safekeyboard.SafeKeyboard;
import com.vondear.rxtool.RxRegTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入身份证信息界面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameInput;
    private EditText idCardInput;
    private Button submitButton;
    /**
     * Fresh for each submit and given to that submit's ResponseCallback.
     */
    private CodeResponse verifyRequest;
    /**
     * idCardNumber and realName are fields rather than locals, and the response callback reads
     * them when the reply arrives, so it stores whatever the latest submit set.
     */
    String idCardNumber;
    SafeKeyboard safeKeyboard;
    String realName;
    private RelativeLayout nameModeLayout;
    private RelativeLayout faceModeLayout;
    private ImageView nameModeIcon;
    private ImageView faceModeIcon;
    /**
     * false means face mode, which holds until the name-mode row is tapped; the value is passed on
     * to SMSActivity.
     */
    boolean nameMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Sets the inherited activity field that the ResponseCallback below receives.
        activity = this;
        nameInput = findViewById(R.id.name);
        idCardInput = findViewById(R.id.IDCard);
        submitButton = findViewById(R.id.submit);

        nameInput.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        KeyboardView keyboardView = findViewById(R.id.keyboardview);
        SafeKeyboard.SafeKeyboardBuilder builder = SafeKeyboard.builder(this);
        // Keys keep a fixed layout and pressing them does not vibrate.
        builder.randomOrder = false;
        builder.vibrate = false;
        // The keyboard is bound to the ID card field only; the name field is not attached to it.
        safeKeyboard = builder.bindEditText(idCardInput)
                .setKeyboardView(keyboardView)
                .build();

        idCardInput.setOnTouchListener(new KeyboardTouchListener(safeKeyboard));
        // Losing focus hides the SafeKeyboard if it is showing, so it does not stay up while
        // another field is used.
        idCardInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (safeKeyboard.isShowing()) {
                        safeKeyboard.hide();
                    }
                }
            }
        });

        nameModeLayout = findViewById(R.id.rl_register_activity_name_mode);
        faceModeLayout = findViewById(R.id.rl_register_activity_face_mode);

        nameModeIcon = findViewById(R.id.rb_register_activity_name);
        faceModeIcon = findViewById(R.id.rb_register_activity_face);

        nameModeLayout.setOnClickListener(this);
        faceModeLayout.setOnClickListener(this);
        titleText.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_register_activity_name_mode:
                // Each row sets the flag and swaps the two icons between the selected and
                // unselected drawables, so the tapped row shows as selected.
                nameMode = true;
                nameModeIcon.setImageResource(R.drawable.bg_rb_regiser_mode_selected);
                faceModeIcon.setImageResource(R.drawable.bg_rb_regiser_mode_unselected);
                break;
            case R.id.rl_register_activity_face_mode:
                nameMode = false;
                nameModeIcon.setImageResource(R.drawable.bg_rb_regiser_mode_unselected);
                faceModeIcon.setImageResource(R.drawable.bg_rb_regiser_mode_selected);
                break;
            case R.id.submit:
                // Both values are trimmed and written to the fields before validation, so a
                // rejected submit still overwrites them.
                realName = nameInput.getText().toString().trim();
                idCardNumber = idCardInput.getText().toString().trim();

                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToast(this, "姓名不能为空！", AppConstants.errorStatus);
                    return;
                }

                // Checks run as name, empty ID, then ID format, and stop at the first failure with
                // a toast; nothing is sent until all pass.
                if (TextUtils.isEmpty(idCardNumber)) {
                    ToastUtils.showToast(this, "身份证号不能为空！", AppConstants.errorStatus);
                    return;
                } else if (!RxRegTool.validateIdCard(idCardNumber)) {
                    ToastUtils.showToast(this, "身份证号格式不对！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper httpHelper = new HttpHelper("验证姓名和身份证");
                verifyRequest = new CodeResponse();
                // The body holds name and identity, encrypted with CryptoUtil and posted to
                // ApiUrls.identityAuthUrl.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", realName);
                    jsonObject.put("identity", idCardNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                httpHelper.post(CryptoUtil.encrypt(jsonObject.toString()), ApiUrls.identityAuthUrl,
                        new ResponseCallback(activity, verifyRequest, "验证姓名和身份证") {
                            @Override
                            protected void onData(String response) {
                                // nameMode is read when the reply arrives, not at submit, so a
                                // mode tapped in between is what SMSActivity receives.
                                startActivity(new Intent(activity, SMSActivity.class)
                                        .putExtra("isNameMode", nameMode));
                                // Name and identity are saved to AppSettings after SMSActivity has
                                // already been started.
                                AppSettings.getInstance().put("name", realName);
                                AppSettings.getInstance().put("identity", idCardNumber);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * Hides the SafeKeyboard for any view other than the name field; for the name field it does
     * nothing.
     */
    public void onDrawableRightClick(View view) {
        if (view.getId() != R.id.name) {
            if (safeKeyboard.isShowing()) safeKeyboard.hide();
        }
    }
}
