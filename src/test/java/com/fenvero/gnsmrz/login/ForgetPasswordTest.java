/*
 * Tests for the two-screen password reset. ForgetPasswordActivity checks the phone and code, posts
 * sendResetSms and then validCode, and opens SetNewPasswordActivity with the phone number in the
 * "type" extra. SetNewPasswordActivity checks the password pair and posts an update. With no
 * stored pattern it then asks in an RxDialogSureCancel whether to set a gesture; with a stored
 * pattern it goes straight to Register2Activity. The field set is shared by submit and
 * afterDialogAnswer, and setting it to null is how a test gets a fresh screen.
 */
package com.fenvero.gnsmrz.login;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.LockView.util.PatternPassword;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.vondear.rxui.view.dialog.RxDialogSureCancel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * The helper types into the field, clicks, and returns the latest toast. If the click shows no
     * toast, an earlier one is returned.
     */
    private static String toastAfter(View button, EditText field, String text) {
        field.setText(text);
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * This reads the backend's request record; the last entry is the most recent request. On an
     * empty list, get(-1) throws.
     */
    private static String lastPost() throws Exception {
        List<String> posts = TestSupport.backend().posts;
        return posts.get(posts.size() - 1);
    }

    @Test
    public void smsThenCodeOpensSetNewPassword() throws Exception {
        TestSupport.backend();
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.phone);
        View sms = a.findViewById(R.id.BtnSMS), next = a.findViewById(R.id.BtnSetNewPwd);
        // Both buttons validate the phone before anything else: empty, ten digits, and a letter in
        // the eleventh place each give a toast.
        for (View button : new View[]{sms, next}) {
            assertEquals("手机号不能为空！", toastAfter(button, phone, ""));
            assertEquals("手机号格式不正确！", toastAfter(button, phone, "1381234567"));
            assertEquals("手机号格式不正确！", toastAfter(button, phone, "1381234567a"));
        }
        // The phone is now valid, so the next-step button moves on to the empty code check.
        assertEquals("验证码不能为空！", toastAfter(next, phone, "13812345678"));

        // The field still holds the valid number typed at 117.
        sms.performClick();
        assertFalse(sms.isEnabled());
        TestSupport.waitFor(() -> "验证码发送成功,请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lastPost().contains("/external/sendResetSms"));

        // The returned toast is ignored; the helper is used only to type the code and click.
        toastAfter(next, a.findViewById(R.id.SMScode), "123456");
        // peek leaves the intent queued so getNextStartedActivity can take it on the next line.
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The phone number travels in the extra named "type".
        assertEquals("13812345678", intent.getStringExtra("type"));
        assertTrue(lastPost().contains("/external/validCode"));
    }

    private SetNewPasswordActivity set;

    /**
     * The screen is built only when set is null. Calls within one test reuse it and only retype
     * both fields, so refusedNewPasswords runs all its cases on one screen.
     */
    private String submit(String password, String again) throws Exception {
        if (set == null) {
            TestSupport.backend();
            Intent intent = new Intent().putExtra("type", "13812345678");
            set = Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
        }
        ((EditText) set.findViewById(R.id.password)).setText(password);
        // The second argument goes into password2 through toastAfter, and the click is on submit.
        return toastAfter(set.findViewById(R.id.submit), set.findViewById(R.id.password2), again);
    }

    @Test
    public void refusedNewPasswords() throws Exception {
        // The checks run in this order: first field empty, second field empty, format, mismatch.
        // Each case passes the earlier checks so it reaches the intended one.
        assertEquals("请输入密码", submit("", "abcd1234"));
        assertEquals("请再次输入密码", submit("abcd1234", ""));
        // Seven mixed characters, letters only, and digits only are all refused. abcd1234 passes
        // the format check, as the mismatch case at 151 shows.
        for (String weak : new String[]{"abc1234", "abcdefgh", "12345678"}) {
            assertEquals("密码格式不符，请重新输入", submit(weak, weak));
        }
        assertEquals("两次密码不一致，请重新确认", submit("abcd1234", "abcd12345"));
    }

    private Intent afterDialogAnswer(String answer) throws Exception {
        // Clearing set forces a fresh screen, and resetting ShadowDialog makes the wait below see
        // only this submit's dialog.
        set = null;
        ShadowDialog.reset();
        submit("abcd1234", "abcd1234");
        // The dialog appears only after the update request has been answered, so the test polls
        // for it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RxDialogSureCancel);
        assertTrue(lastPost().contains("/external/password/update "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT gathers every view whose text contains the answer, ignoring case,
        // so the question itself can match too.
        dialog.getWindow().getDecorView().findViewsWithText(found, answer, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick(); // the button, after the question
        // Either answer dismisses the dialog before the screen starts its next activity.
        assertFalse(dialog.isShowing());
        return shadowOf(set).getNextStartedActivity();
    }

    @Test
    public void newPasswordAsksForGestureWithoutPatternOnly() throws Exception {
        // The yes answer leads to pattern setting. The no answer leads to Register2Activity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        assertEquals(DefaultPatternSettingActivity.class.getName(), afterDialogAnswer("是").getComponent().getClassName());
        Intent no = afterDialogAnswer("否");
        assertEquals(Register2Activity.class.getName(), no.getComponent().getClassName());
        assertTrue((no.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Once a pattern is stored, no dialog is shown. The screen shows the success toast and
        // opens Register2Activity directly.
        PatternPassword.setPattern("0148");
        set = null;
        submit("abcd1234", "abcd1234");
        TestSupport.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
        assertEquals(Register2Activity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertEquals("密码设置成功！", ShadowToast.getTextOfLatestToast());
    }
}
