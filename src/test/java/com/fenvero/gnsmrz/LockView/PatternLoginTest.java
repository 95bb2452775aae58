/*
 * Drives the gesture-lock screens with synthetic touches: setting a pattern from the login-mode
 * switch, toggling pattern login on and off, and checking a drawn pattern until it succeeds or
 * fails a fifth time. The screens share state through PatternPassword and AppSettings keys such as
 * LoginType and LockView_error; tests seed these before building a screen and assert them
 * afterwards. refusedDrawingsStoreNothing expects both to be empty at its start. When one screen
 * starts another, the test reads the intent back with getNextStartedActivity and, where the chain
 * continues, builds the next screen from it.
 */
package com.fenvero.gnsmrz.LockView;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternCheckingActivity;
import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.Setting.SetLoginModeActivity;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.login.LoginActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternLoginTest {

    /** Drags a finger over the given dots of the screen's pattern view. */
    private static void draw(Activity screen, int... dots) {
        View view = screen.findViewById(R.id.pattern_view);
        float x = 0, y = 0;
        // The loop runs one step past the last dot, so the final UP is sent at the last dot's
        // position, which x and y still hold.
        for (int i = 0; i <= dots.length; i++) {
            if (i < dots.length) {
                // Dots are numbered 0 to 8 row by row, and each is hit at the centre of its cell.
                // Dot 5 is column 5 % 3 = 2 and row 5 / 3 = 1, so x = 2.5 * width / 3 and y = 1.5
                // * height / 3.
                x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
                y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            }
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < dots.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_pattern_message)).getText().toString();
    }

    /**
     * Removes the started intent it reads, so a second call looks at a later start.
     */
    private static String startedClass(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchWithoutPatternLeadsToSettingAndTurnsOn() {
        SetLoginModeActivity mode = Robolectric.buildActivity(SetLoginModeActivity.class).setup().get();
        Switch loginSwitch = mode.findViewById(R.id.BtnSwitch);
        assertFalse(loginSwitch.isChecked());
        // Without a stored pattern the click leaves the switch off and opens a dialog; its
        // tv_cancel button is the one that starts the setting screen.
        loginSwitch.performClick();
        assertFalse(loginSwitch.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        Intent next = shadowOf(mode).getNextStartedActivity();
        assertEquals(DefaultPatternSettingActivity.class.getName(), next.getComponent().getClassName());

        DefaultPatternSettingActivity setting = Robolectric.buildActivity(DefaultPatternSettingActivity.class, next).setup().get();
        draw(setting, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", message(setting));
        // A matching second drawing finishes the screen and stores the dots as a string of their
        // indices, here 0125.
        draw(setting, 0, 1, 2, 5);
        assertTrue(setting.isFinishing());
        assertEquals("0125", PatternPassword.getPattern());
        assertEquals("false", AppSettings.getInstance().get("LockView_error"));
        // The switch and the login type are only seen updated after queued main-looper work runs.
        ShadowLooper.idleMainLooper();
        assertTrue(loginSwitch.isChecked());
        assertEquals("LoginType_isLockView", AppSettings.getInstance().get("LoginType"));
        assertEquals("手势密码已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedDrawingsStoreNothing() {
        DefaultPatternSettingActivity setting = Robolectric.buildActivity(DefaultPatternSettingActivity.class).setup().get();
        // Three dots are refused with the at-least-four toast and do not count as a first drawing,
        // so the drawing at 158 is the first.
        draw(setting, 4, 0, 1);
        assertEquals("至少连接4个点，请重新绘制", ShadowToast.getTextOfLatestToast());
        draw(setting, 0, 1, 2, 5);
        draw(setting, 0, 1, 2, 4);
        assertEquals("两次绘制不一致，请重新绘制", ShadowToast.getTextOfLatestToast());
        // starts over: the next drawing is a first one again
        draw(setting, 0, 1, 2, 4);
        assertEquals("请再次绘制手势密码", message(setting));
        assertFalse(setting.isFinishing());
        assertEquals("", PatternPassword.getPattern());
        assertNull(AppSettings.getInstance().get("LoginType"));
    }

    @Test
    public void switchFollowsStoredTypeAndToggles() {
        PatternPassword.setPattern("0125");
        AppSettings.getInstance().put("LoginType", "LoginType_isLockView");
        SetLoginModeActivity mode = Robolectric.buildActivity(SetLoginModeActivity.class).setup().get();
        Switch loginSwitch = mode.findViewById(R.id.BtnSwitch);
        assertTrue(loginSwitch.isChecked());
        // Each click flips LoginType between LoginType_ispassword and LoginType_isLockView and
        // toasts the new state.
        loginSwitch.performClick();
        assertEquals("LoginType_ispassword", AppSettings.getInstance().get("LoginType"));
        assertEquals("手势密码已关闭", ShadowToast.getTextOfLatestToast());
        loginSwitch.performClick();
        assertEquals("LoginType_isLockView", AppSettings.getInstance().get("LoginType"));
        assertEquals("手势密码已开启", ShadowToast.getTextOfLatestToast());
        mode.findViewById(R.id.rl_Revise_LockView).performClick();
        assertEquals(DefaultPatternSettingActivity.class.getName(), startedClass(mode));
    }

    @Test
    public void rightPatternOpensHomeAndClosesTheRest() {
        PatternPassword.setPattern("0125");
        // The token stored under toke is appended to userIndexUrl for the home page.
        AppSettings.getInstance().put("toke", "tok1");
        // The login screen is built first so the test can see the right pattern close it too, once
        // the looper runs.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        DefaultPatternCheckingActivity checking = Robolectric.buildActivity(DefaultPatternCheckingActivity.class).setup().get();
        draw(checking, 0, 1, 2, 5);
        Intent home = shadowOf(checking).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), home.getComponent().getClassName());
        assertEquals(ApiUrls.userIndexUrl + "tok1", home.getStringExtra("url"));
        ShadowLooper.idleMainLooper();
        assertTrue(checking.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fiveWrongPatternsFallBackToPasswordLogin() {
        PatternPassword.setPattern("0125");
        DefaultPatternCheckingActivity checking = Robolectric.buildActivity(DefaultPatternCheckingActivity.class).setup().get();
        // Four wrong drawings leave one try and start nothing, so the fifth failure is the limit.
        for (int i = 0; i < 4; i++) {
            draw(checking, 0, 1, 2, 4);
        }
        assertEquals("手势密码错误，还可以尝试1次", message(checking));
        assertNull(shadowOf(checking).getNextStartedActivity());
        // The fifth failure sets LockView_error to true and returns to LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK.
        draw(checking, 0, 1, 2, 4);
        assertEquals("true", AppSettings.getInstance().get("LockView_error"));
        Intent next = shadowOf(checking).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.tvlockView).getVisibility());
    }
}
