/*
 * Robolectric tests that follow registration from RegisterActivity (name and ID entered on its own
 * keyboard) through SMSActivity and SetPasswordActivity back to Register2Activity, plus the
 * face-mode SMS screen, InputSMSActivity and RegisterSuccessActivity. The screens pass identity,
 * name and phone to each other through AppSettings and intent extras, so the password request at
 * the end carries values typed two screens earlier. Each test uses the Screens helpers to type,
 * click and check toasts, recorded JSON and the next started intent.
 */
package com.fenvero.gnsmrz.register;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternSettingActivity;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest extends Screens {
    /**
     * This ID ends in X, and the first test reaches it by replacing a final 1 that the screen
     * refuses.
     */
    static final String ID = "11010519491231002X";

    private int icon(int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, which is how
        // the selected and unselected mode icons are told apart.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private void smsChecked(int field) throws Exception {
        type(field, "123456");
        v(R.id.submit).performClick();
        assertEquals("{\"phone\":\"13800138000\",\"code\":\"123456\"}", last());
        // The phone is saved from the code-check answer asynchronously, so the helper polls for
        // it.
        TestSupport.waitFor(() -> "13800138000".equals(settings.get("phone")));
    }

    @Test
    public void registerIdThenSmsThenPassword() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        v(R.id.rl_register_activity_name_mode).performClick();
        assertEquals(R.drawable.bg_rb_regiser_mode_selected, icon(R.id.rb_register_activity_name));
        assertEquals(R.drawable.bg_rb_regiser_mode_unselected, icon(R.id.rb_register_activity_face));
        click(R.id.submit, "姓名不能为空！");
        type(R.id.name, "张三");
        click(R.id.submit, "身份证号不能为空！");
        // An ACTION_UP touch on the ID field opens the app's own keyboard view, which the key
        // presses below then type into.
        v(R.id.IDCard).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(v(R.id.keyboardview).isShown());
        for (char c : "110105194912310021".toCharArray()) {
            register.safeKeyboard.onKey(c, null);
        }
        // An 18-character ID with a final 1 fails the format check and sends nothing.
        click(R.id.submit, "身份证号格式不对！");
        assertTrue(sent.isEmpty());
        // -5 is the Keyboard delete code, so this removes the final 1 before X is typed.
        register.safeKeyboard.onKey(-5, null);
        register.safeKeyboard.onKey('X', null);
        v(R.id.submit).performClick();
        assertEquals("{\"name\":\"张三\",\"identity\":\"" + ID + "\"}", last());
        Intent sms = next(SMSActivity.class);
        // isNameMode is true because the name mode was chosen on the first screen.
        assertTrue(sms.getBooleanExtra("isNameMode", false));
        assertEquals(ID, settings.get("identity"));

        start(SMSActivity.class, sms);
        click(R.id.BtnSMS, "手机号不能为空！");
        type(R.id.etPhone, "13800138000");
        click(R.id.submit, "验证码不能为空！");
        // The one recorded payload is still the ID check, because the empty-phone and empty-code
        // checks send nothing.
        assertEquals(1, sent.size());
        sendsCode(R.id.BtnSMS);
        smsChecked(R.id.SMScode);
        // One denied result (-1) gives the permission toast and starts no screen.
        a.onRequestPermissionsResult(0, new String[0], new int[]{0, -1});
        assertEquals("权限检测失败，将影响注册，请检查应用权限设置", ShadowToast.getTextOfLatestToast());
        // The first queued intent is the permission request, which has no component, and after it
        // nothing else was started.
        assertNull(shadowOf(a).getNextStartedActivity().getComponent());
        assertNull(shadowOf(a).getNextStartedActivity());
        a.onRequestPermissionsResult(0, new String[0], new int[]{0});
        next(SetPasswordActivity.class);

        start(SetPasswordActivity.class, new Intent());
        // Password checks run in this order: empty first field, empty second field, fewer than 8
        // digits, then mismatch, so two equal 7-digit entries fail on length.
        click(R.id.submit, "请输入密码");
        type(R.id.password, "1234567");
        click(R.id.submit, "请再次输入密码");
        type(R.id.password2, "1234567");
        click(R.id.submit, "密码不足8位，请输入8位数字密码！");
        type(R.id.password, "12345678");
        click(R.id.submit, "两次密码不一致，请重新确认");
        type(R.id.password2, "12345678");
        v(R.id.submit).performClick();
        assertEquals("{\"phone\":\"13800138000\",\"password\":\"12345678\",\"identity\":\"" + ID + "\",\"name\":\"张三\"}", last());
        // Four payloads in total: the ID check, the code request, the code check and the password.
        assertEquals(4, sent.size());
        confirm("恭喜您，注册完成！");
        // Registration ends by clearing the task into the login screen and handing over the
        // identity.
        assertEquals(ID, clearsTaskInto(Register2Activity.class).getStringExtra("identity"));
    }

    @Test
    public void faceModeSmsOpensFaceCheckWhenPermissionsHeld() throws Exception {
        // With both permissions already granted, no request is made and the code check leads
        // straight to the face check; an intent without isNameMode gives face mode.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(SMSActivity.class, new Intent());
        type(R.id.etPhone, "13800138000");
        smsChecked(R.id.SMScode);
        next(HtActivity.class);
    }

    @Test
    public void inputSmsShowsMaskedPhoneAndOpensFaceCheck() throws Exception {
        // The phone arrives as an extra keyed by the activity's class name and is shown masked,
        // keeping the first three and last four digits.
        start(InputSMSActivity.class, new Intent().putExtra(InputSMSActivity.class.getName(), "13800138000"));
        assertEquals("验证短信已发送到:138****8000", text(R.id.contentPhone));
        click(R.id.submit, "验证码不能为空！");
        assertTrue(sent.isEmpty());
        smsChecked(R.id.inputSMS);
        a.onRequestPermissionsResult(0, new String[0], new int[]{0, -1});
        assertEquals("权限检测失败，将影响注册，请检查应用权限设置", ShadowToast.getTextOfLatestToast());
        a.onRequestPermissionsResult(0, new String[0], new int[]{0});
        next(HtActivity.class);
    }

    @Test
    public void registerSuccessAsksForPattern() throws Exception {
        start(RegisterSuccessActivity.class, new Intent());
        v(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick(); // 是
        // The first choice leads to pattern setup.
        next(DefaultPatternSettingActivity.class);
        v(R.id.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick(); // 否
        // The other choice returns to the login screen with the task cleared.
        clearsTaskInto(Register2Activity.class);
    }
}
