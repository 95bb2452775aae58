/*
 * Verifies an SMS code for a phone number handed over in the launching Intent. It shows the number
 * masked, takes the code, and posts phone and code as encrypted JSON to the code-validation URL.
 * When the reply brings data, checkPermissionsAndOpen either asks for storage and camera
 * permissions or opens HtActivity right away, and the phone is stored in AppSettings. When
 * permissions are asked, onRequestPermissionsResult continues under request code 0 and opens
 * HtActivity only if each requested permission came back granted.
 */
package com.fenvero.gnsmrz.register;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.vondear.rxtool.RxDataTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入短信验证码
 *
 */
public class InputSMSActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate and used both for the masked label and for the verification request.
     */
    String phoneNumber;

    private TextView contentPhoneText;
    private EditText smsCodeInput;
    private Button submitButton;
    /**
     * Replaced with a fresh CodeResponse on every submit and handed to that submit's
     * ResponseCallback.
     */
    private CodeResponse verifyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_sms);

        contentPhoneText = findViewById(R.id.contentPhone);
        smsCodeInput = findViewById(R.id.inputSMS);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        titleText.setText("注册");
        // The launching screen must put the number under InputSMSActivity.class.getName(); any
        // other key leaves phoneNumber null.
        phoneNumber = getIntent().getStringExtra(InputSMSActivity.class.getName());
        // RxDataTool.hideMobilePhone4 gives the masked form shown on screen; the full number stays
        // in phoneNumber for the request.
        contentPhoneText.setText("验证短信已发送到:" + RxDataTool.hideMobilePhone4(phoneNumber));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit:
                // Trimmed, so a code made only of spaces counts as empty and is rejected without
                // any request being sent.
                String smsCode = smsCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtils.showToast(this, "验证码不能为空！", AppConstants.errorStatus);
                    return;
                }

                HttpHelper httpHelper = new HttpHelper("验证码效验");
                verifyRequest = new CodeResponse();
                // The body holds phone and code, is serialised to a string, encrypted with
                // CryptoUtil and posted to ApiUrls.validCodeUrl.
                JSONObject jsonObject = new JSONObject();
                MiscUtils.logLong("phone", phoneNumber);
                try {
                    jsonObject.put("phone", phoneNumber);
                    jsonObject.put("code", smsCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = jsonObject.toString();
                MiscUtils.logLong("[验证码效验 -参数]", params);
                httpHelper.post(CryptoUtil.encrypt(params), ApiUrls.validCodeUrl,
                        new ResponseCallback(activity, verifyRequest, "验证码效验") {
                            @Override
                            protected void onData(String response) {
                                // The success toast comes first, then either navigation or a
                                // permission prompt.
                                showMessage("手机验证成功", AppConstants.successStatus);

                                // The phone is written to AppSettings after this call returns,
                                // whether it opened HtActivity or only raised a permission prompt.
                                checkPermissionsAndOpen();
                                // 注册第一步完成
                                AppSettings.getInstance().put("phone", phoneNumber);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 缺少存储或相机权限时先申请，否则直接进入下一步
     */
    private void checkPermissionsAndOpen() {
        // Runtime permissions exist only from Android 6.0 (M); below it they are granted at
        // install, so the code falls through to open HtActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Stays null until a missing permission is found, so null after both checks means
            // nothing needs asking.
            List<String> permissionList = null;
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionList = new ArrayList<>();
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            // Example: storage granted and camera denied gives the array [CAMERA]; both missing
            // gives [WRITE_EXTERNAL_STORAGE, CAMERA].
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                if (permissionList == null) {
                    permissionList = new ArrayList<>();
                }
                permissionList.add("android.permission.CAMERA");
            }
            if (permissionList != null) {
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                // Request code 0 must match the case in onRequestPermissionsResult, which
                // continues the flow; returning here keeps HtActivity from opening before the user
                // answers.
                ActivityCompat.requestPermissions(this, permissions, 0);
                return;
            }
        }
        openActivity(HtActivity.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Any other request code falls through and is ignored.
        switch (requestCode) {
            case 0:
                // An empty result array or a denied permission counts as a denial, and the user
                // stays on this screen. At most two are asked, so the first and last cover them.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[grantResults.length - 1] != PackageManager.PERMISSION_GRANTED) {
                    // Submitting again re-verifies the code and repeats the permission check.
                    Toast.makeText(this, "权限检测失败，将影响注册，请检查应用权限设置", Toast.LENGTH_SHORT).show();
                } else
                    openActivity(HtActivity.class);
                break;
        }
    }
}
