/*
 * Records a new pattern in two rounds: the first valid drawing is held in firstPattern, and the
 * second must match it before PatternPassword stores it, the login type is switched to the pattern
 * and the failure flag is reset.
 */
package com.fenvero.gnsmrz.LockView.ui.def;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.PatternView;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.util.ToastUtils;

/**
 * 设置手势密码：绘制两次且一致后保存，开启手势登录并发出setLockView广播
 */
public class DefaultPatternSettingActivity extends BaseActivity implements PatternView.OnPatternListener {

    private TextView messageText;
    private PatternView patternView;
    /**
     * Null while waiting for the first drawing; holds it while waiting for the confirmation.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        titleText.setText(R.string.lockview_setting_title);

        messageText = (TextView) findViewById(R.id.tv_pattern_message);
        messageText.setText(R.string.lockview_draw);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(String pattern) {
        patternView.clear();
        // Patterns under four dots are refused without touching firstPattern, so a short second
        // drawing keeps the first one.
        if (pattern.length() < 4) {
            showMessage(getString(R.string.lockview_too_short));
            return;
        }
        if (firstPattern == null) {
            firstPattern = pattern;
            messageText.setText(R.string.lockview_draw_again);
            return;
        }
        if (!firstPattern.equals(pattern)) {
            // 两次不一致，从第一次重新开始
            firstPattern = null;
            showMessage(getString(R.string.lockview_mismatch));
            return;
        }
        // The pattern and both flags are written before the broadcast goes out.
        PatternPassword.setPattern(pattern);
        AppSettings.getInstance().putString("LoginType", "LoginType_isLockView");
        AppSettings.getInstance().putString("LockView_error", "false");
        sendBroadcast(new Intent("com.fenvero.gnsmrz.setLockView"));
        finish();
    }

    /**
     * Shows the warning both in the message line and as a toast.
     */
    private void showMessage(String message) {
        messageText.setText(message);
        ToastUtils.showToast(this, message, AppConstants.warnStatus);
    }
}
