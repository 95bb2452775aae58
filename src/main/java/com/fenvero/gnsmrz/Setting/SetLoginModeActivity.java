/*
 * Lets the user switch between password and gesture-pattern login, storing the choice as the
 * LoginType string in AppSettings. The switch starts from that setting. Its checked-change
 * listener writes the setting back and refuses to turn on while no pattern is saved. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, turns the switch on from
 * outside, and that change also passes through the listener.
 */
package com.fenvero.gnsmrz.Setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.dialog.SureDialog;

public class SetLoginModeActivity extends BaseActivity implements View.OnClickListener {
    Switch loginSwitch;
    private RelativeLayout lockViewLayout;
    private LockViewReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_login_mode);
        titleText.setText("登录设置");

        loginSwitch = (Switch) findViewById(R.id.BtnSwitch);
        loginSwitch.setOnClickListener(this);
        lockViewLayout = (RelativeLayout) findViewById(R.id.rl_Revise_LockView);

        //检查手势密码登录状态
        if (AppSettings.getInstance().getString("LoginType") != null
                && AppSettings.getInstance().getString("LoginType")
                .equals("LoginType_isLockView")) {
            // Only the exact value LoginType_isLockView counts as on; a missing key or any other
            // value shows the switch off.
            loginSwitch.setChecked(true);
        } else {
            loginSwitch.setChecked(false);
        }

        lockViewLayout.setOnClickListener(this);

        // Attached after the initial setChecked calls, so restoring the saved state writes nothing
        // and shows no toast; from here on, every change of state runs this listener.
        loginSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                if (TextUtils.isEmpty(PatternPassword.getPattern())) {
                    openPatternSettings();
                    // Reverting the switch re-enters this listener with checked false, which
                    // stores LoginType_ispassword.
                    loginSwitch.setChecked(false);
                } else {
                    AppSettings.getInstance().putString("LoginType",
                            "LoginType_isLockView");
                    ToastUtils.showToast(SetLoginModeActivity.this, "手势密码已开启", AppConstants.normalStatus);
                }
            } else {
                AppSettings.getInstance().putString("LoginType", "LoginType_ispassword");
                ToastUtils.showToast(SetLoginModeActivity.this, "手势密码已关闭", AppConstants.normalStatus);
            }
        });

        //收到 setLockView 广播时打开开关
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenvero.gnsmrz.setLockView");
        receiver = new LockViewReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * With no saved pattern, asks before opening the setup screen; otherwise opens it directly.
     */
    final void openPatternSettings() {
        if (TextUtils.isEmpty(PatternPassword.getPattern())) {
            // The cancel slot carries the 是 label and opens setup with the finish extra; the sure
            // slot, labelled 否, only closes the dialog.
            SureDialog dialog = new SureDialog(this);
            dialog.setCancelText("是");
            dialog.setSureText("否");
            dialog.setTitle("提示信息");
            dialog.setContent("您还没有设置手势密码,请先进行设置！");
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openActivityWithExtra(DefaultPatternSettingActivity.class, "finish");
                }
            });
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // With a pattern already saved, the setup screen opens without that extra.
            openActivity(DefaultPatternSettingActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The checked-change listener handles toggling, so the click itself needs no action
            // here.
            case R.id.BtnSwitch:
                break;
            case R.id.rl_Revise_LockView:
                openPatternSettings();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    final class LockViewReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Goes through the checked-change listener, so with no saved pattern the switch falls
            // back to off; if it is already on, no change event fires.
            loginSwitch.setChecked(true);
        }
    }
}
