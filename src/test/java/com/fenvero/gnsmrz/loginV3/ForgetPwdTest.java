/*
 * The forgotten-password flow is checked for the loginV3 and newVersionThress screen families
 * through one shared method, using helpers inherited from Screens. The card screen posts the name
 * and ID. The phone screen checks the ID and phone, sends a code, and forwards with type
 * "forgetpwd". The set-password screen wants eight digits: with that type it opens HtActivity, and
 * without it it posts the update and clears the task into Register2Activity. The last test checks
 * that both setpwdtrigger layouts put the title bar first.
 */
package com.fenvero.gnsmrz.loginV3;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.register.Register2Activity;
import com.fenvero.gnsmrz.register.Screens;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest extends Screens {
    private static final String ID = "11010519491231002X";

    /**
     * The three screen classes are parameters, so both families run exactly the same steps and
     * expectations.
     */
    private void forgottenPassword(Class<? extends Activity> card, Class<? extends Activity> phone,
                                   Class<? extends Activity> setPassword) throws Exception {
        start(card, new Intent());
        click(R.id.submit, "姓名不能为空！");
        type(R.id.name, "张三");
        // This value differs from ID only in its last character and is refused for its format. The
        // next line confirms no request was sent.
        type(R.id.IDCard, "110105194912310021");
        click(R.id.submit, "身份证号格式不对！");
        assertTrue(sent.isEmpty());
        type(R.id.IDCard, ID);
        String authUrl = ApiUrls.identityAuthUrl;
        ApiUrls.identityAuthUrl = ApiUrls.validCodeUrl; // answers msg 成功, not 用户已经存在
        v(R.id.submit).performClick();
        ApiUrls.identityAuthUrl = authUrl;
        // The test waits until OkHttp has no running calls, then idles the main looper so the
        // reply callback has run. Only then does it check that this reply did not move the flow
        // on.
        TestSupport.waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(a).getNextStartedActivity());
        // A second submit with the real URL posts the name and ID as JSON and moves to the phone
        // screen.
        v(R.id.submit).performClick();
        assertEquals("{\"name\":\"张三\",\"identity\":\"" + ID + "\"}", last());
        next(phone);
        // The card screen stores name and identity in settings for the later screens to use.
        assertEquals("张三", settings.get("name"));
        assertEquals(ID, settings.get("identity"));

        start(phone, new Intent());
        // The ID field is checked before the phone.
        click(R.id.BtnSMS, "身份证号不能为空！");
        type(R.id.Cardnumber, ID);
        type(R.id.phone, "13800138000");
        click(R.id.BtnSetNewPwd, "验证码不能为空！");
        sendsCode(R.id.BtnSMS);
        assertEquals("{\"phone\":\"13800138000\",\"identity\":\"" + ID + "\"}", last());
        type(R.id.SMScode, "123456");
        v(R.id.BtnSetNewPwd).performClick();
        Intent forget = next(setPassword);
        // The forward intent carries type "forgetpwd" and is reused to start the set-password
        // screen.
        assertEquals("forgetpwd", forget.getStringExtra("type"));
        assertEquals("13800138000", settings.get("phone"));

        start(setPassword, forget);
        type(R.id.password, "1234567");
        type(R.id.password2, "1234567");
        // Seven digits hit the length check first. At 466, password2 still holds seven digits, so
        // the mismatch toast follows.
        click(R.id.submit, "密码不足8位，请输入8位数字密码！");
        type(R.id.password, "12345678");
        click(R.id.submit, "两次密码不一致，请重新确认");
        type(R.id.password2, "12345678");
        v(R.id.submit).performClick();
        assertEquals("forgetpwd", next(HtActivity.class).getStringExtra("type"));
        assertEquals("12345678", settings.get("password"));
        assertEquals(4, sent.size());

        // Without the type extra, the screen posts the phone and identity stored earlier together
        // with the new password. It then asks for confirmation and clears the task.
        start(setPassword, new Intent());
        type(R.id.password, "87654321");
        type(R.id.password2, "87654321");
        v(R.id.submit).performClick();
        assertEquals("{\"phone\":\"13800138000\",\"identity\":\"" + ID + "\",\"password\":\"87654321\"}", last());
        confirm("设置成功");
        clearsTaskInto(Register2Activity.class);
    }

    @Test
    public void loginV3ForgottenPassword() throws Exception {
        forgottenPassword(com.fenvero.gnsmrz.loginV3.forgetpwd.FogetpwdinputCardActivity.class,
                com.fenvero.gnsmrz.loginV3.forgetpwd.ForgetPwdinputPhone3Activity.class,
                com.fenvero.gnsmrz.loginV3.forgetpwd.SetNewPassword3Activity.class);
    }

    @Test
    public void newVersionThressForgottenPassword() throws Exception {
        forgottenPassword(com.fenvero.gnsmrz.newVersionThress.forgetpwd.FogetpwdinputCardActivity.class,
                com.fenvero.gnsmrz.newVersionThress.forgetpwd.ForgetPwdinputPhone3Activity.class,
                com.fenvero.gnsmrz.newVersionThress.forgetpwd.SetNewPassword3Activity.class);
    }

    @Test
    public void setpwdTriggerScreensSitUnderTitleBar() {
        // Both trigger screens must show the title bar as the first child of the base layout, with
        // the content visible after it.
        for (Class<? extends Activity> type : new Class[]{com.fenvero.gnsmrz.loginV3.TriggerRegister.setpwdtriggerActivity.class,
                com.fenvero.gnsmrz.newVersionThress.TriggerRegister.setpwdtriggerActivity.class}) {
            start(type, new Intent());
            LinearLayout root = v(R.id.ll_activity_base);
            assertEquals(R.id.rl_public_title, root.getChildAt(0).getId());
            assertTrue(root.getChildAt(1).isShown());
        }
    }
}
