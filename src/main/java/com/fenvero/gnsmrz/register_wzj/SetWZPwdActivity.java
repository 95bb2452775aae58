/*
 * Collects an 8-character password twice. Once both entries match, it submits a registration
 * request built from the stored card JSON, the saved phone and face data, and that password. The
 * card JSON is parsed by CardInfoParser and copied key by key into a new JSON object. That object
 * is passed through CryptoUtil.encrypt and sent by SocketClient on a background thread while a
 * spinner is shown. The reply comes back through the RegisterSession handler, which finishes the
 * flow.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.util.CryptoUtil;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.vondear.rxtool.RxNetTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SetWZPwdActivity extends BaseActivity {

    private Button 	        nextButton;
    private EditText 		passwordEditText;
    private EditText		confirmPasswordEditText;
    
    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_next:
            	// Both fields are trimmed, so surrounding spaces neither count toward the length
            	// nor affect the match check.
            	String passwordString = passwordEditText.getText().toString().trim();
            	String confirmPasswordString = confirmPasswordEditText.getText().toString().trim();
            	if(TextUtils.isEmpty(passwordString)){
            		ToastUtils.showToast(this, "请输入密码", AppConstants.normalStatus);
            		return;
            	}
            	if(TextUtils.isEmpty(confirmPasswordString)){
            		ToastUtils.showToast(this, "请再次输入密码", AppConstants.normalStatus);
            		return;
            	}
            	// 判断密码长度合法性
            	if(passwordString.length() != 8){
            		// Any length other than 8 ends here, including longer input. Only the length
            		// is tested at this step, so "abcdefgh" passes it.
            		ToastUtils.showToast(this, "密码不足8位，请输入8位数字密码！", AppConstants.normalStatus);
            		return;
            	}
            	// 判断密码是否一致
            	if(!passwordString.equals(confirmPasswordString)){
            		ToastUtils.showToast(this, "两次密码不一致，请重新确认", AppConstants.normalStatus);
            		return;
            	}
            	// Saved before the submission is attempted, so it stays stored even if parsing or
            	// sending fails. The request reads it back from settings below.
            	AppSettings.getInstance().putString(AppConstants.passwordKey, passwordString);

                // 提交注册信息
                RegisterSession session = RegisterSession.create(activity);
                // The raw card JSON stored under cardInfoKey is the parser's input. If it is
                // missing, or its status is not "0", the parser shows a toast and throws.
                String originJsonString = AppSettings.getInstance().getString(AppConstants.cardInfoKey);
                try {
                	// Uses the context that create just stored. On any parser exception the field
                	// stays null, and the check below skips the whole submission.
                	session.cardInfo = CardInfoParser.parseCardInfo(RegisterSession.appContext, originJsonString);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                
                if(session.cardInfo != null){
                	MiscUtils.logLong("carinfo解析后",session.cardInfo.toString());
                	session.rzPass = AppSettings.getInstance().getString(AppConstants.passwordKey);
                	session.phone = AppSettings.getInstance().getString("phone");
                	session.faceData =  AppSettings.getInstance().getString("face");
                	
                	// 封装参数向Socket发送请求
                	session.cardJson = new JSONObject();
                	
                	try {
                		// Some request keys differ from the card reader's keys. FingerPrint is
                		// sent as "fingerprint", NATION as "Nation", and XINGMING as "xingming".
                		// "Birthday" carries the BirthdayYYYMMMDD value, and "commandtype" is
                		// always "sign".
                		session.cardJson.put("UKeyCode", session.cardInfo.ukeyCode);
                		session.cardJson.put("DNCode", session.cardInfo.dnCode);
                		session.cardJson.put("IDCode", session.cardInfo.idCode);
                		session.cardJson.put("Tiaozhanzhi", session.cardInfo.tiaozhanzhi);
                		session.cardJson.put("fingerprint", session.cardInfo.fingerPrint);
                		session.cardJson.put("xingming", session.cardInfo.xingming);
                		session.cardJson.put("xingbie", session.cardInfo.xingbie);
                		session.cardJson.put("Nation", session.cardInfo.nation);
                		session.cardJson.put("Birthday", session.cardInfo.birthdayYyyyMmmDd);
                		session.cardJson.put("youxiaoqi", session.cardInfo.youxiaoqi);
                		session.cardJson.put("Address", session.cardInfo.address);
                		session.cardJson.put("fazhenjiguan", session.cardInfo.fazhenjiguan);
                		session.cardJson.put("sfzZp", session.cardInfo.sfzzp);
                		session.cardJson.put("sfzXp", session.cardInfo.sfzxp);
                		session.cardJson.put("otherInfo", session.cardInfo.otherInfo);
                		session.cardJson.put("takePic", session.faceData);
                		session.cardJson.put("Rzpass", session.rzPass);
                		session.cardJson.put("Mobile", session.phone);
                		session.cardJson.put("registNumber", session.cardInfo.registNumber);
                		session.cardJson.put("registPlace", session.cardInfo.registPlace);
                		session.cardJson.put("registChannel", session.cardInfo.registChannel);
                		session.cardJson.put("commandtype", "sign");
                	
                	} catch (JSONException e1) {
                		e1.printStackTrace();
                	}
                	// identity is saved here and again by the handler on success, so it is already
                	// set even when the server rejects the request.
                	AppSettings.getInstance().putString("identity", session.cardInfo.idCode);
                	if(RxNetTool.isConnected(RegisterSession.appContext)){
                		// Each click creates a new session whose dialog starts as null, so a new
                		// spinner is built every time.
                		if (session.progressDialog == null) {
                			session.progressDialog = new ProgressDialog(RegisterSession.appContext);
                			session.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                		}
                		// 显示进度条
                		session.progressDialog.setMessage("数据上传中,请稍等...");
                		// Not cancelable, so the user cannot dismiss it. Only the handler's
                		// dismiss call removes it.
                		session.progressDialog.setCancelable(false);
                		session.progressDialog.show();
                		
                		// 发送请求
                		new Thread(new Runnable() {
                			@Override
                			public void run() {
                				
                				// "end&end" is appended after the encrypted text, and the whole
                				// string goes out as one request.
                				String request = CryptoUtil.encrypt(CryptoUtil.KEY, session.cardJson.toString()) + "end&end";
                				session.response = SocketClient.sendRequest(request);
                				// A failed connection still produces text (the exception string),
                				// which the handler shows as an error. Only a read with no data
                				// leaves response null and posts nothing.
                				if (session.response != null && session.response.length() > 0) {
                					session.handler.sendEmptyMessage(0);
                				}
                			}
                		}).start();
                		
                	}else{
                		Toast.makeText(RegisterSession.appContext, "网络异常！请检查您的网络...", Toast.LENGTH_SHORT).show();
                	}

                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wzpwd);

        passwordEditText = (EditText) findViewById(R.id.password);
        confirmPasswordEditText = (EditText)findViewById(R.id.password2);
        nextButton = (Button) findViewById(R.id.Btn_next);
        // titleText comes from BaseActivity. Btn_next is the only view given this listener, and it
        // is the only case onClick acts on.
        titleText.setText(R.string.wz_register_titlename);
        nextButton.setOnClickListener(this);
    }
}
