/*
 * Tests for Login3Activity. It has ID-and-code login, SMS-code login and face login, chosen from
 * the dialog behind TvRegister2, plus a more menu, a hotline and an update check. start() prepares
 * the backend, marks the privacy policy as accepted, builds the screen, and consumes the
 * permission request it starts. The tests check validation toasts and the masked stored ID. For
 * each mode they check the request path and the stored channel. They also check that
 * WebViewActivity2 gets qrIndexUrl plus the token, with info stored as "info" plus the token. The
 * policy dialog keeps appearing until it is accepted.
 */
package com.fenvero.gnsmrz.loginV3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.fenvero.gnsmrz.AppUpdate.DownloadDialog;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.fenvero.gnsmrz.webview.WebViewActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Login3ActivityTest {
    private static final String ID = "320102199001011234";
    private final AppSettings s = AppSettings.getInstance();
    private Login3Activity a;
    private EditText name, pwd;

    /**
     * Setting the policy flag before building keeps the policy dialog away. Consuming the
     * permission request leaves later getNextStartedActivity calls reading the test's own intents.
     */
    private void start() throws Exception {
        TestSupport.backend();
        s.put("AgreeToThePrivacyPolicy", true);
        a = Robolectric.buildActivity(Login3Activity.class).setup().get();
        name = a.findViewById(R.id.et_name);
        pwd = a.findViewById(R.id.et_pwd);
        assertNotNull(shadowOf(a).getNextStartedActivity()); // the permission request
    }

    /**
     * A null id leaves the name field as it is; SMS mode uses this after the phone has been typed.
     */
    private String toastAfterLogin(String id, String password) {
        if (id != null) name.setText(id);
        pwd.setText(password);
        return click(R.id.BtnLogin);
    }

    /**
     * The latest toast can be one shown by an earlier click if this click shows none.
     */
    private String click(int id) {
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The mode dialog opens from TvRegister2, and the wanted mode button is clicked inside the
     * newest dialog.
     */
    private void pickMode(int button) {
        click(R.id.TvRegister2);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * Success puts the token into both the url and info. For example, token "abc" gives url
     * qrIndexUrl + "abc" and info "infoabc". The stored channel and the last request path must
     * match the mode.
     */
    private void openedWebView(String channel, String path) throws Exception {
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(ApiUrls.qrIndexUrl + s.get("toke"), next.getStringExtra("url"));
        assertEquals("info" + s.get("toke"), s.get("info"));
        assertEquals(channel, s.get("channel"));
        List<String> posts = TestSupport.backend().posts;
        assertTrue(posts.get(posts.size() - 1).startsWith(path));
    }

    @Test
    public void idLoginUnmasksStoredId() throws Exception {
        s.put("identity", ID);
        start();
        // The stored ID is shown masked: the first four and last four characters, with ten
        // asterisks between them.
        assertEquals("3201**********1234", name.getText().toString());
        // The order is: empty, seventeen characters, empty code, then a seven-digit code under the
        // eight-digit minimum.
        assertEquals("身份证号不能为空!", toastAfterLogin("", "12345678"));
        assertEquals("身份证号应为18位数字!", toastAfterLogin("32010219900101123", "12345678"));
        assertEquals("认证码不能为空!", toastAfterLogin(ID, ""));
        assertEquals("密码不足8位，请输入8位数字密码！", toastAfterLogin(ID, "1234567"));
        // A masked value that does not match the stored ID is refused and the field is cleared.
        assertEquals("请重新输入身份证号!", toastAfterLogin("3202**********1234", "12345678"));
        assertEquals("", name.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The matching masked text is accepted and sent as the stored ID. A bare success starts
        // nothing, while the full login at 591 opens the web view.
        TestSupport.bareSuccess("numberLoginUrl", () -> toastAfterLogin("3201**********1234", "12345678"), "登录");
        assertNull(shadowOf(a).getNextStartedActivity());
        toastAfterLogin("3201**********1234", "12345678");
        openedWebView("2018082402", "/app/external/number/login ");
        assertEquals(ID, s.get("identity"));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        s.put("phone", "13812345678");
        start();
        // SMS mode fills the field with the stored phone.
        pickMode(R.id.btn_verificationLogin);
        assertEquals("13812345678", name.getText().toString());
        // Ten digits fail the login button's length check. A trailing letter fails the get-code
        // button's format check.
        assertEquals("手机号应为11位数字!", toastAfterLogin("1381234567", "1"));
        name.setText("1381234567a");
        assertEquals("手机号格式不正确！", click(R.id.btn_login3_activity_getVerification));
        name.setText("13812345678");
        click(R.id.btn_login3_activity_getVerification);
        TestSupport.waitFor(() -> "验证码发送成功,请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
        // The code button stays disabled after a successful send.
        assertFalse(a.findViewById(R.id.btn_login3_activity_getVerification).isEnabled());
        TestSupport.bareSuccess("phoneLoginUrl", () -> toastAfterLogin(null, "123456"), "验证码效验");
        assertNull(shadowOf(a).getNextStartedActivity());
        toastAfterLogin(null, "123456");
        openedWebView("11", "/app/external/loginByPhone ");
    }

    @Test
    public void faceModeChecksIdThenScansFace() throws Exception {
        start();
        // With the ID field empty, face mode asks for an ID number. With an ID it looks up a name
        // and stores both name and identity, which the wait detects.
        pickMode(R.id.btn_faceLogin);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        name.setText(ID);
        pickMode(R.id.btn_faceLogin);
        TestSupport.waitFor(() -> "张三".equals(s.get("name")));
        assertEquals(ID, s.get("identity"));
        // Granting the permission opens HtActivity with type HtType_scanface and stores channel
        // 11.
        a.onRequestPermissionsResult(0, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HtActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HtType_scanface", next.getStringExtra("type"));
        assertEquals("11", s.get("channel"));
    }

    @Test
    public void helpHotlineAndUpdateCheck() throws Exception {
        start();
        // Each pass opens the more dialog again. The help button leads to cardHelpUrl and the
        // other button to networkAddressUrl.
        for (int button : new int[]{R.id.btn_faceLogin, R.id.btn_help}) {
            click(R.id.btn_more);
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(button == R.id.btn_help ? ApiUrls.cardHelpUrl : ApiUrls.networkAddressUrl,
                    shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        }
        click(R.id.tv_login_activity_hotline);
        Intent dial = shadowOf(a).getNextStartedActivity();
        // The hotline starts a dial intent with a tel scheme.
        assertEquals(Intent.ACTION_DIAL + "tel", dial.getAction() + dial.getScheme());
        // Granting the permission here ends in the update check showing a DownloadDialog.
        a.onRequestPermissionsResult(0, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
    }

    @Test
    public void privacyPolicyUntilAccepted() {
        // Built without start(), so the policy flag is not set here and the policy dialog appears.
        a = Robolectric.buildActivity(Login3Activity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        // Cancel stores the flag as false and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pravicy_policy_cancel).performClick();
        assertFalse(s.getBoolean("AgreeToThePrivacyPolicy"));
        assertTrue(a.isFinishing());
        a = Robolectric.buildActivity(Login3Activity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_pravicy_policy_ok).performClick();
        assertTrue(s.getBoolean("AgreeToThePrivacyPolicy"));
        // After acceptance, a third screen built from a reset ShadowDialog shows no dialog at all.
        ShadowDialog.reset();
        Robolectric.buildActivity(Login3Activity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
