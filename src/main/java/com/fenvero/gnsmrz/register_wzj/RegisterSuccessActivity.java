/*
 * Shows the final registration screen, where an optional helper phone number can be entered. An
 * empty field goes straight to Register2Activity, finishing the other activities. An 11-character
 * number is posted, together with the stored identity, as one encrypted JSON parameter to
 * invitationSaveUrl. The same navigation follows only when the response reaches onData. Any other
 * length shows an error toast.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.api.HttpHelper;
import com.fenvero.gnsmrz.api.response.CodeResponse;
import com.fenvero.gnsmrz.api.response.ResponseCallback;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxActivityTool;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private Button submitButton;
	private String phone;
	private EditText phoneEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success2);
		phoneEditText = (EditText) findViewById(R.id.phone);
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		submitButton.setText("确定");
		titleText.setText(R.string.wz_register_titlename);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			phone = phoneEditText.getText().toString();
			// An empty number skips the request entirely.
			if (TextUtils.isEmpty(phone)) {
				RxActivityTool
						.skipActivityAndFinishAll(this, Register2Activity.class);
			} else {
				// Only the length is checked, not whether the characters are digits.
				if (phone.length() == 11) {
					HttpHelper httpHelper = new HttpHelper("协助人");
					CodeResponse response = new CodeResponse();

					// The identity is read from AppSettings under the key "identity".
					String cardID = AppSettings.getInstance().getString("identity");

					/*
					 *  加密提交参数
					 *  
					 */
					JSONObject paramsJs = new JSONObject();
					try {
						paramsJs.put("identity", cardID);
						paramsJs.put("phone", phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The whole JSON object is encrypted into one string and sent as the "param"
					// form field.
					String encryptedString = CryptoUtil.encrypt(paramsJs.toString());
					String url = ApiUrls.invitationSaveUrl;
					ResponseCallback callback = new ResponseCallback(activity,
							response, "协助人", true) {
						@Override
						protected void onData(String responseStr)
								throws JSONException {
							// The base handling runs first, then all activities are finished and
							// Register2Activity opens.
							super.onData(responseStr);
							RxActivityTool.skipActivityAndFinishAll(RegisterSuccessActivity.this,
									Register2Activity.class);
						}
					};

					MiscUtils.logLong("[" + httpHelper.serviceName + "-参数]",
							encryptedString);

					// Tagging with httpHelper lets the request be cancelled by that tag through
					// OkHttpUtils.
					OkHttpUtils.post().tag(httpHelper).url(url)
							.addParam("channel", "YOUR_CHANNEL_ID")
							.addParam("param", encryptedString).build()
							.execute(callback);
				} else {
					ToastUtils.showToast(this, "手机号输入有误！", "");
				}
			}
			break;
		default:
			break;
		}

	}
}
