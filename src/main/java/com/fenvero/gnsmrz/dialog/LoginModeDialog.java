/*
 * Lets the user pick a login mode from three buttons. A click closes the dialog and reports the
 * choice as an int to the public listener field: 1 for password, 2 for verification code, 3 for
 * face. The caller must assign listener before the user can click. Otherwise the callback throws a
 * NullPointerException after the dialog has already been dismissed.
 */
package com.fenvero.gnsmrz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.fenvero.gnsmrz.R;

/*
 * 登录方式选择对话框
 * */
public final class LoginModeDialog extends Dialog {
    private Context context;
    private Button passwordButton, verificationButton, faceButton;

    public LoginModeDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_switch_login_mode);

        // The casts need these ids to be Buttons in dialog_switch_login_mode, or a
        // ClassCastException is thrown in onCreate.
        this.passwordButton = (Button) this.findViewById(R.id.btn_passwordLogin);
        this.verificationButton = (Button) this.findViewById(R.id.btn_verificationLogin);
        this.faceButton = (Button) this.findViewById(R.id.btn_faceLogin);
        this.passwordButton.setOnClickListener(this.clickListener);
        this.verificationButton.setOnClickListener(this.clickListener);
        this.faceButton.setOnClickListener(this.clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is already dismissing when onModeSelected runs. Any other id is ignored
            // after dismissal.
            LoginModeDialog.this.dismiss();
            switch (v.getId()) {
                case R.id.btn_faceLogin:
                    LoginModeDialog.this.listener.onModeSelected(3);
                    break;
                case R.id.btn_passwordLogin:
                    LoginModeDialog.this.listener.onModeSelected(1);
                    break;
                case R.id.btn_verificationLogin:
                    LoginModeDialog.this.listener.onModeSelected(2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加定义OnLoginModeListener接口对象
     */
    public OnLoginModeListener listener;

    /**
     * 定义OnLoginModeListener接口
     */
    public interface OnLoginModeListener {
        /**
         * Only 1, 2 or 3 is ever passed, as mapped in clickListener above.
         */
        void onModeSelected(int mode);
    }
}
