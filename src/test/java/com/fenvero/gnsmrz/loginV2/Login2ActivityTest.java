/*
 * Tests for Login2Activity, which logs in with an ID number and a code in one of two modes chosen
 * by radio button. The default mode posts to number/login; RadioButton2 switches to login, and
 * each mode posts its own channel value. On success the screen opens WebViewActivity2 and
 * finishes. The intent's url is qrIndexUrl plus the part of the "info" extra after its "info"
 * prefix. Empty fields toast, and the register link opens RegisterActivity.
 */
package com.fenvero.gnsmrz.loginV2;

import android.content.Intent;
import android.widget.EditText;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.register.RegisterActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Login2ActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with a freshly built screen
     * in the default mode.
     */
    private Login2Activity a = Robolectric.buildActivity(Login2Activity.class).setup().get();

    private void login(String id, String code) {
        ((EditText) a.findViewById(R.id.et_name)).setText(id);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(code);
        a.findViewById(R.id.BtnLogin).performClick();
    }

    /**
     * The steps shared by both modes: log in, wait for the started intent, check it and the
     * finish, then return the last request for path checks.
     */
    private String loginAndOpenWebView() throws Exception {
        List<String> posts = TestSupport.backend().posts;
        login("320102199001011234", "12345678");
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), next.getComponent().getClassName());
        String info = next.getStringExtra("info");
        // The info extra starts with the literal "info", and the rest is appended to qrIndexUrl.
        // For example, info "infoABC" gives url qrIndexUrl + "ABC".
        assertEquals(ApiUrls.qrIndexUrl + info.substring("info".length()), next.getStringExtra("url"));
        assertTrue(a.isFinishing());
        return posts.get(posts.size() - 1);
    }

    @Test
    public void idCardLoginUsesNumberLogin() throws Exception {
        String post = loginAndOpenWebView();
        // The request is the assertion message, so a failure shows the path and parameters that
        // were actually sent.
        assertTrue(post, post.startsWith("/app/external/number/login ") && post.contains("channel=2018082402"));
    }

    @Test
    public void passwordLoginUsesLogin() throws Exception {
        // Switching the radio button before logging in makes the screen post to the login path
        // with channel 11.
        a.findViewById(R.id.RadioButton2).performClick();
        String post = loginAndOpenWebView();
        assertTrue(post, post.startsWith("/app/external/login ") && post.contains("channel=11"));
    }

    @Test
    public void successWithoutTokenToastsAndStays() throws Exception {
        // A bare success reply is checked in both modes; each mode has its own label. Neither mode
        // starts an activity or finishes.
        TestSupport.bareSuccess("numberLoginUrl", () -> login("320102199001011234", "12345678"), "登录");
        a.findViewById(R.id.RadioButton2).performClick();
        TestSupport.bareSuccess("loginUrl", () -> login("320102199001011234", "12345678"), "手机号登录");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyFieldsToastAndRegisterLink() {
        // A lone space is reported as an empty ID number.
        login(" ", "12345678");
        assertEquals("身份证号不能为空!", ShadowToast.getTextOfLatestToast());
        login("320102199001011234", "");
        assertEquals("认证码不能为空!", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.TvRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
