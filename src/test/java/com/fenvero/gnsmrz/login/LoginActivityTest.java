/*
 * Tests for LoginActivity's phone-and-password login. A good pair opens WebViewActivity2 with
 * FLAG_ACTIVITY_CLEAR_TASK and finishes the screen. It also leaves the phone, password, token and
 * login flags in AppSettings. Refused input shows tip views inside parent_layout_phone and posts
 * nothing, and a server refusal toasts and keeps the screen. The other links open the
 * forgotten-password and register screens; the gesture entry depends on a stored pattern and on
 * LockView_error. Native graphics mode gives views a real layout, which lets seenTips compare
 * on-screen rectangles.
 */
package com.fenvero.gnsmrz.login;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternCheckingActivity;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.register.RegisterActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {
    /**
     * This is the same settings store that the assertions read after the activity has written to
     * it.
     */
    private final AppSettings s = AppSettings.getInstance();
    private LoginActivity login;

    /**
     * The field used by next, tipsAfterLogin and seenTips is assigned here. The screen is also
     * returned so 319 can chain onto a fresh one.
     */
    private LoginActivity start() {
        return login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * This takes the next started intent; if nothing was started, getComponent is called on null.
     */
    private String next() {
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    private List<String> tipsAfterLogin(String phone, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
        // Idling the main looper runs work posted by the click, so the tips are laid out before
        // they are measured.
        ShadowLooper.idleMainLooper();
        return seenTips();
    }

    /** The tips drawn whole on screen, clear of both fields. */
    private List<String> seenTips() {
        // The tips sit in this layout next to the two fields, so each child is tested and
        // EditTexts are skipped.
        ViewGroup root = login.findViewById(R.id.parent_layout_phone);
        Rect phone = new Rect();
        Rect password = new Rect();
        login.findViewById(R.id.phone).getGlobalVisibleRect(phone);
        login.findViewById(R.id.password).getGlobalVisibleRect(password);
        List<String> tips = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View tip = root.getChildAt(i);
            Rect seen = new Rect();
            // A child counts only when its visible rectangle equals its full size and touches
            // neither field. For example, a tip clipped to half its height has seen.height() below
            // getHeight() and is left out.
            if (!(tip instanceof EditText) && tip.getGlobalVisibleRect(seen) && seen.height() == tip.getHeight()
                    && seen.width() == tip.getWidth() && !Rect.intersects(seen, phone) && !Rect.intersects(seen, password)) {
                tips.add(((TextView) tip).getText().toString());
            }
        }
        return tips;
    }

    @Test
    public void goodPairLogsInAndOpensWebView() throws Exception {
        TestSupport.backend();
        start();
        // The returned tips are ignored; this call only submits the pair.
        tipsAfterLogin("13812345678", "secret1");
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
        assertEquals("13812345678", s.get("phone"));
        assertEquals("secret1", s.get("password"));
        // The stored token must be one or more word characters.
        assertTrue(s.get("toke").matches("\\w+"));
        assertTrue(s.getBoolean("isAgoLoginPwd"));
        // LockView_error is stored as the string "false", not as a boolean.
        assertEquals("false", s.get("LockView_error"));
    }

    @Test
    public void refusedInputsShowTipAndSendNothing() throws Exception {
        // Posts are counted before any click, so the final check shows these refused logins sent
        // no request.
        int before = TestSupport.backend().posts.size();
        start();
        // The order is: empty phone, a number starting with 2, empty password, then a
        // four-character password under the five-character minimum.
        assertTrue(tipsAfterLogin("", "secret1").contains("手机号不能为空"));
        assertTrue(tipsAfterLogin("23812345678", "secret1").contains("手机号格式不正确"));
        assertTrue(tipsAfterLogin("13812345678", "").contains("密码不能为空"));
        assertTrue(tipsAfterLogin("13812345678", "1234").contains("密码长度不能少于5位"));
        // The pause gives any stray asynchronous request time to land before the recount.
        Thread.sleep(300);
        assertEquals(before, TestSupport.backend().posts.size());
    }

    @Test
    public void serverRefusalToastsAndStaysOnScreen() throws Exception {
        TestSupport.backend();
        // The URL is saved and restored in finally, so a failing wait cannot leave later tests
        // pointed at the wrong endpoint.
        String url = ApiUrls.loginUrl;
        ApiUrls.loginUrl = ApiUrls.updatePwdUrl; // answers code 1 to a bare param
        try {
            start();
            tipsAfterLogin("13812345678", "secret1");
            TestSupport.waitFor(() -> "[登录]:参数错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ApiUrls.loginUrl = url;
        }
        // A bare success reply is then handled without storing a token or starting any activity.
        TestSupport.bareSuccess("loginUrl", () -> tipsAfterLogin("13812345678", "secret1"), "登录");
        assertNull(s.get("toke"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void linksAndGestureEntry() {
        start();
        login.findViewById(R.id.forget_password).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), next());
        login.findViewById(R.id.textRight).performClick();
        assertEquals(RegisterActivity.class.getName(), next());
        View gesture = login.findViewById(R.id.tvlockView);
        gesture.performClick();
        // Without a pattern, the gesture entry toasts and starts nothing. After setPattern it
        // opens DefaultPatternCheckingActivity.
        assertEquals("您还没有设置手势登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        PatternPassword.setPattern("0148");
        gesture.performClick();
        assertEquals(DefaultPatternCheckingActivity.class.getName(), next());

        // With LockView_error set to "true", a newly built screen hides the gesture entry.
        s.put("LockView_error", "true");
        assertEquals(View.GONE, start().findViewById(R.id.tvlockView).getVisibility());
    }
}
