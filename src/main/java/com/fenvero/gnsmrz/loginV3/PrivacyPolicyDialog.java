/*
 * Records privacy-policy consent under "AgreeToThePrivacyPolicy" in AppSettings; Login3Activity
 * shows this dialog at startup whenever that value is not true. Accepting stores true and closes
 * the dialog; declining stores false, closes it and finishes the host activity.
 */
package com.fenvero.gnsmrz.loginV3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;

public final class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private TextView cancelView,okView;

    /**
     * The host activity is kept so that declining can finish it.
     */
    public PrivacyPolicyDialog(@NonNull Activity context) {
        super(context, R.style.dialog);
        activity = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);

        cancelView = (TextView) findViewById(R.id.tv_dialog_pravicy_policy_cancel);
        okView = (TextView) findViewById(R.id.tv_dialog_pravicy_policy_ok);

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_dialog_pravicy_policy_cancel:
                dismiss();
                AppSettings.getInstance().put("AgreeToThePrivacyPolicy",false);
                // Finishing the host ends the login screen, so nothing past consent is usable
                // without agreeing.
                activity.finish();
                break;

            case R.id.tv_dialog_pravicy_policy_ok:
                dismiss();
                AppSettings.getInstance().put("AgreeToThePrivacyPolicy",true);
                break;

                default:break;
        }
    }
}
