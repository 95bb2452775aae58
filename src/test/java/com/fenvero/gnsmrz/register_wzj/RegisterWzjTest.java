/*
 * Robolectric checks for the card-reader registration screens, each driven the way a user would:
 * start the screen, fill its fields, click, then read the latest toast, dialog or started
 * activity. The AppSettings singleton carries state between screens, so a check either seeds keys
 * the screen reads (card info, phone, identity) or reads back what the screen stored. Checks that
 * make a request first call TestSupport.backend() or registerServer(). Checks whose result follows
 * background work wait through next() or TestSupport.waitFor rather than reading at once.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.register.Register2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Card-reader registration, jobs 4-7: phone and SMS code, password to the registration server, after it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWzjTest {
    /**
     * Shared singleton, seeded before a screen starts and read back after it acts.
     */
    final AppSettings settings = AppSettings.getInstance();

    static <T extends Activity> T start(Class<T> screen) {
        // setup() runs the full start-up lifecycle through resume, so views exist and listeners
        // are wired before any click.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Cast to TextView so the same helper fills EditText fields and any other TextView subclass.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent next() throws Exception {
        // peek leaves the start queued while polling; the following get removes it, so each call
        // uses up exactly one started activity.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void smsCodeSentAndValidatedOpensPassword() throws Exception {
        // The SMS button makes a request, so something must answer it.
        TestSupport.backend();
        PhoneSMSActivity a = start(PhoneSMSActivity.class);
        type(a, R.id.etPhone, "13800138000");
        a.findViewById(R.id.BtnSMS).performClick();
        // The button turning disabled is taken as the sign that the send answer arrived; reading
        // the toast earlier could catch no toast or a stale one.
        TestSupport.waitFor(() -> !a.findViewById(R.id.BtnSMS).isEnabled());
        assertEquals("验证码发送成功,请注意查收！", toast());
        type(a, R.id.SMScode, "246810");
        a.findViewById(R.id.submit).performClick();
        assertEquals(SetWZPwdActivity.class.getName(), next().getComponent().getClassName());
        // The phone number is saved for the later registration step, which reads the same "phone"
        // key.
        assertEquals("13800138000", settings.getString("phone"));
    }

    @Test
    public void badPhoneOrEmptyCodeRefused() {
        PhoneSMSActivity a = start(PhoneSMSActivity.class);
        // Cases: empty, ten digits, and eleven characters with a letter. Both buttons must give
        // the same toast, the empty-field one for "" and the format one otherwise.
        for (String phone : new String[]{"", "1380013800", "1380013800a"}) {
            type(a, R.id.etPhone, phone);
            for (int button : new int[]{R.id.BtnSMS, R.id.submit}) {
                a.findViewById(button).performClick();
                assertEquals(phone.isEmpty() ? "手机号不能为空！" : "手机号格式不正确！", toast());
            }
        }
        // A valid phone with no code gets past the phone checks and is stopped by the code check.
        type(a, R.id.etPhone, "13800138000");
        a.findViewById(R.id.submit).performClick();
        assertEquals("验证码不能为空！", toast());
        // No refusal above may open a dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A new screen each call, so text typed in an earlier case cannot carry over.
     */
    SetWZPwdActivity password(String first, String second) {
        SetWZPwdActivity a = start(SetWZPwdActivity.class);
        type(a, R.id.password, first);
        type(a, R.id.password2, second);
        a.findViewById(R.id.Btn_next).performClick();
        return a;
    }

    @Test
    public void registeredOnServerClosesReaderAndOpensSuccess() throws Exception {
        TestSupport.registerServer();
        // ReadCardTest.reader(true) supplies a connected reader socket whose written bytes can be
        // read back through ReadCardTest.sent.
        BluetoothSocket reader = ReadCardTest.reader(true);
        settings.putString(AppConstants.cardInfoKey, ReadCardTest.CARD);
        settings.putString("phone", "13800138000");
        password("12345678", "12345678");
        // The progress dialog must already be showing right after the click, while the request is
        // still running.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(RegisterSuccessActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(progress.isShowing());
        // On success the screen writes a CloseComm command to the reader, disconnects it and
        // clears the shared static socket.
        assertEquals("{\"cmd\":\"CloseComm\"}", ReadCardTest.sent(reader));
        assertFalse(reader.isConnected());
        assertNull(ReadCardScanActivity.socket);
        assertEquals("220102199001020011", settings.getString("identity"));
        assertEquals("12345678", settings.getString(AppConstants.passwordKey));
    }

    @Test
    public void badPasswordsNoNetworkAndServerRefusal() throws Exception {
        // Each row is first password, second password, expected toast, in the order the screen
        // checks them: empty first, empty second, under 8 digits, mismatch.
        String[][] refused = {{"", "12345678", "请输入密码"}, {"12345678", "", "请再次输入密码"},
                {"1234567", "1234567", "密码不足8位，请输入8位数字密码！"}, {"12345678", "12345679", "两次密码不一致，请重新确认"}};
        for (String[] r : refused) {
            password(r[0], r[1]);
            assertEquals(r[2], toast());
        }
        TestSupport.registerServer();
        settings.putString(AppConstants.cardInfoKey, ReadCardTest.CARD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the active network can be restored after the offline case.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen must refuse before sending anything, so no progress
        // dialog appears.
        shadowOf(cm).setActiveNetworkInfo(null);
        password("12345678", "12345678");
        assertEquals("网络异常！请检查您的网络...", toast());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(cm).setActiveNetworkInfo(network);
        password("12345678", "12345678");
        // ProgressDialog is itself an AlertDialog subclass, so the wait excludes it and only ends
        // on the alert that carries the server's refusal message.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("手机号须为11位数字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A refusal must not open a further screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void helperPhonePostedThenRegister2() throws Exception {
        TestSupport.backend();
        // Identity is seeded because the helper-phone submit sends it along with the phone.
        settings.putString("identity", "220102199001020011");
        RegisterSuccessActivity a = start(RegisterSuccessActivity.class);
        type(a, R.id.phone, "13900139000");
        a.findViewById(R.id.submit).performClick();
        Intent next = next();
        assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void helperPhoneEmptySkipsWrongLengthRefused() {
        RegisterSuccessActivity a = start(RegisterSuccessActivity.class);
        // Ten digits is one short, so it is refused with a toast and nothing is started.
        type(a, R.id.phone, "1390013900");
        a.findViewById(R.id.submit).performClick();
        assertEquals("手机号输入有误！", toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        type(a, R.id.phone, "");
        a.findViewById(R.id.submit).performClick();
        // An empty field moves on at once, with no wait, unlike the filled case above.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Register2Activity.class.getName(), next.getComponent().getClassName());
        // The mask isolates the CLEAR_TASK bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(a.isFinishing());
    }

    @Test
    public void authCodeToastedThenPhoneScreen() {
        SetrzmActivity a = start(SetrzmActivity.class);
        EditText code = a.findViewById(R.id.passwordInputView);
        code.setText("86420135");
        // The code field hides its text with a password transformation.
        assertTrue(code.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.findViewById(R.id.Btn_next).performClick();
        assertEquals("86420135", toast());
        assertEquals(PhoneSMSActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
