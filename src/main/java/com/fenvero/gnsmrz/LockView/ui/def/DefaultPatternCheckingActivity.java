/*
 * Checks a drawn pattern against the stored one. Each pattern from PatternView either opens the
 * logged-in web page, counts a miss and shows the tries left, or after the fifth miss flags the
 * lock as failed and sends the user to password login in a fresh task.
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
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.login.LoginActivity;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

/**
 * 手势密码登录：与保存的手势一致时打开首页；错误5次后改用密码登录
 */
public class DefaultPatternCheckingActivity extends BaseActivity implements PatternView.OnPatternListener {

    private static final int MAX_TRIES = 5;

    private TextView messageText;
    private PatternView patternView;
    /**
     * Counts misses for this activity instance only; it starts at zero whenever the activity is
     * created.
     */
    private int wrongCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        titleText.setText(R.string.lockview_checking_title);

        messageText = (TextView) findViewById(R.id.tv_pattern_message);
        messageText.setText(R.string.lockview_draw);
        patternView = (PatternView) findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(String pattern) {
        patternView.clear();
        // When no pattern is saved getPattern returns an empty string, which a reported pattern
        // never matches because PatternView only reports non-empty ones.
        if (pattern.equals(PatternPassword.getPattern())) {
            // 关闭其余页面（BaseActivity收到killAll后finish），再打开首页
            sendBroadcast(new Intent("com.fenvero.gnsmrz.killAll"));
            startActivity(new Intent(this, WebViewActivity2.class)
                    .putExtra("url", ApiUrls.userIndexUrl + AppSettings.getInstance().getString("toke")));
            finish();
            return;
        }
        wrongCount++;
        if (wrongCount >= MAX_TRIES) {
            AppSettings.getInstance().putString("LockView_error", "true");
            ToastUtils.showToast(this, getString(R.string.lockview_locked), AppConstants.errorStatus);
            startActivity(new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        // Tries left: after the second miss this is 5 - 2 = 3.
        String message = getString(R.string.lockview_wrong, MAX_TRIES - wrongCount);
        messageText.setText(message);
        ToastUtils.showToast(this, message, AppConstants.errorStatus);
    }
}
