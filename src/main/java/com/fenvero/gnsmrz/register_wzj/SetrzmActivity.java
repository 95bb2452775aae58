/*
 * A screen with a PasswordInputView and a next button. Pressing next shows the entered text in a
 * toast and opens PhoneSMSActivity, without checking or saving the input.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;

public class SetrzmActivity extends BaseActivity implements View.OnClickListener {

    private	PasswordInputView 	passwordInputView;
    private Button 		nextButton;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setrzm);
		titleText.setText(R.string.wz_register_titlename);
		nextButton = (Button)findViewById(R.id.Btn_next);
		nextButton.setOnClickListener(this);
		passwordInputView = (PasswordInputView)findViewById(R.id.passwordInputView);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Btn_next:
			// The toast shows the text exactly as typed, and the flow moves on whatever its
			// length.
			Toast.makeText(activity, passwordInputView.getText(), Toast.LENGTH_SHORT).show();
			openActivity(PhoneSMSActivity.class);
			break;
		default:
			break;
		}
	}
}
