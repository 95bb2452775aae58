/*
 * Shows the registration-success screen, whose next button opens a SureDialog asking whether to
 * set a gesture password, leading either to pattern setup or on to Register2Activity.
 */
package com.fenvero.gnsmrz.register;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.dialog.SureDialog;
import com.vondear.rxtool.RxActivityTool;

/**
 * 注册成功界面
 *
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);

        nextButton = findViewById(R.id.submit);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(this);
        titleText.setText("注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // A new dialog is built on each tap; both listeners capture it and dismiss it
                // before navigating.
                SureDialog dialog = new SureDialog(this);
                // The cancel button carries the yes label and the sure button the no label, so yes
                // opens pattern setup and no skips it.
                dialog.setCancelText("是");
                dialog.setSureText("否");
                dialog.setTitle("密码设置成功");
                dialog.setContent("为方便下次登录，是否设置手势密码");
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        openActivity(DefaultPatternSettingActivity.class);
                    }
                });
                dialog.setSureListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Leaves through RxActivityTool.skipActivityAndFinishAll rather than a
                        // plain openActivity.
                        RxActivityTool.skipActivityAndFinishAll(RegisterSuccessActivity.this, Register2Activity.class);
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }
}
