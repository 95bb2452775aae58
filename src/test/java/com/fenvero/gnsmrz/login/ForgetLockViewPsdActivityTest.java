/*
 * Robolectric tests for ForgetLockViewPsdActivity. The first test types bad or missing phone
 * numbers and checks that both buttons answer with the same toast. It then checks that a valid
 * phone without a code is refused and starts nothing. The second test sends an SMS, watches the
 * button turn into a countdown, enters a code, and expects the screen to finish into
 * DefaultPatternSettingActivity.
 */
package com.fenvero.gnsmrz.login;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetLockViewPsdActivityTest {

    @Test
    public void refusedPhonesAndMissingCode() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        ForgetLockViewPsdActivity screen = Robolectric.buildActivity(ForgetLockViewPsdActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.phone);
        // Each row pairs a phone input with its expected toast: empty, ten digits, and eleven
        // characters ending in a letter.
        String[][] cases = {{"", "手机号不能为空！"}, {"1380013800", "手机号格式不正确！"}, {"1380013800a", "手机号格式不正确！"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            for (int button : new int[]{R.id.BtnSMS, R.id.BtnSetNewPwd}) {
                // The toast is reset before every click so the assertion sees only this click's
                // toast. Every case repeats one message, so a stale toast from the previous button
                // could otherwise pass.
                ShadowToast.reset();
                screen.findViewById(button).performClick();
                // The phone input is the assertion message, so a failure names the case that
                // broke.
                assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            }
        }
        // An eleven-digit number passes the phone check, so the set-password button reaches the
        // next check and reports the missing code.
        phone.setText("13800138000");
        screen.findViewById(R.id.BtnSetNewPwd).performClick();
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        // The SMS button stays enabled because no code was requested, and no activity is started.
        assertTrue(screen.findViewById(R.id.BtnSMS).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void smsThenCodeOpensPatternSetting() throws Exception {
        // TestSupport.backend() is called before the screen is built, as in every test here that
        // waits on a server reply.
        TestSupport.backend();
        ForgetLockViewPsdActivity screen = Robolectric.buildActivity(ForgetLockViewPsdActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.phone)).setText("13800138000");
        Button sms = screen.findViewById(R.id.BtnSMS);
        sms.performClick();
        // The button is disabled at click time, before any reply arrives.
        assertFalse(sms.isEnabled());
        TestSupport.waitFor(() -> "验证码发送成功,请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send, the button label shows a countdown starting with the
        // remaining-time prefix.
        assertTrue(sms.getText().toString().startsWith("剩余"));

        ((EditText) screen.findViewById(R.id.SMScode)).setText("123456");
        screen.findViewById(R.id.BtnSetNewPwd).performClick();
        // The test waits for finish() rather than for a started intent, then reads the intent that
        // was queued before it.
        TestSupport.waitFor(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(DefaultPatternSettingActivity.class.getName(), next.getComponent().getClassName());
    }
}
