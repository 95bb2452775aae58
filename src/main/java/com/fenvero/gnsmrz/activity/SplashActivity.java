/*
 * Shows a full-screen splash that fades from 0.3 to 0.9 alpha over two seconds. When the fade
 * ends, it moves to either the lock-pattern check or the login screen, based on stored settings.
 */
package com.fenvero.gnsmrz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternCheckingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.login.LoginActivity;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxtool.RxBarTool;

public class SplashActivity extends Activity {
	Context context;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_splash);
		RxBarTool.FLAG_FULLSCREEN(this);
		context = this;

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.9f);
		alphaAnimation.setDuration(2000);//设置持续时间
		// The listener is attached after the animation starts; that is enough, because
		// onAnimationEnd is only delivered once the two seconds have passed.
		findViewById(R.id.ll_spl).startAnimation(alphaAnimation);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				String loginType = AppSettings.getInstance().getString("LoginType");
				// The pattern screen opens only when LoginType equals "LoginType_isLockView",
				// isAgoLoginPwd is true, and LockView_error is not "true". For example, a
				// LockView_error of "true" sends the user to login even when the pattern type is
				// set.
				if (loginType!=null&&loginType.equals("LoginType_isLockView") && AppSettings.getInstance().getBoolean("isAgoLoginPwd") && !AppSettings.getInstance().getString("LockView_error").equals("true")) {
					RxActivityTool.skipActivityAndFinishAll(context, DefaultPatternCheckingActivity.class);
				} else {
					RxActivityTool.skipActivityAndFinishAll(context, LoginActivity.class);
				}
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}


			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

}
