/*
 * Base class for the register tests. It reinstalls the backend through TestSupport.backend, clears
 * sent, and puts a JCE provider first, whose Cipher.RSA records each plaintext before encrypting
 * it with SunJCE's RSA; after each test that provider is removed. JUnit runs a superclass @Before
 * before the subclass's, so tests can put settings on top of a fresh backend. Field a always holds
 * the latest activity started through start, and every view, toast and intent helper works on it.
 */
package com.fenvero.gnsmrz.register;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.TextView;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.TestSupport;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.nio.charset.StandardCharsets;
import java.security.*;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives screens against the backend stand-in; sent: each JSON the app encrypts (a JCE provider put first for RSA records it). */
public abstract class Screens {
    /**
     * Static so that Spi, which JCE builds by reflection, can reach it.
     */
    public static final List<String> sent = new ArrayList<>();
    protected final AppSettings settings = AppSettings.getInstance();
    protected Activity a;

    @Before
    public void startBackend() throws Exception {
        TestSupport.backend();
        sent.clear();
        // Position 1 puts this provider ahead of the built-in ones, so an RSA cipher requested
        // without naming a provider is served by Spi.
        Security.insertProviderAt(new Provider("SentJson", "1", "") {
            {
                put("Cipher.RSA", Spi.class.getName());
            }
        }, 1);
    }

    @After
    public void removeRecorder() {
        // Removing the provider keeps later test classes from recording or from getting this
        // cipher.
        Security.removeProvider("SentJson");
    }

    protected String last() {
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume before the test touches its
        // views.
        return (T) (a = Robolectric.buildActivity(type, intent).setup().get());
    }

    protected <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    protected void type(int id, String s) {
        ((TextView) v(id)).setText(s);
    }

    protected void click(int id, String toast) {
        v(id).performClick();
        // Only the latest toast is compared, so a check depends on the click actually raising a
        // new toast.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the next screen started (skipping permission requests); checks its class unless null. */
    protected Intent next(Class<?> type) throws Exception {
        // A one-element array lets the polling lambda store the intent it found.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so permission-request intents are
        // consumed and skipped until a real screen appears.
        TestSupport.waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(i[0].getAction()));
        if (type != null) {
            assertEquals(type.getName(), i[0].getComponent().getClassName());
        }
        return i[0];
    }

    protected void sendsCode(int button) throws Exception {
        v(button).performClick();
        TestSupport.waitFor(() -> !v(button).isEnabled());
        assertEquals("验证码发送成功,请注意查收！", ShadowToast.getTextOfLatestToast());
    }

    protected Intent clearsTaskInto(Class<?> type) throws Exception {
        Intent intent = next(type);
        // Masking with the flag checks that FLAG_ACTIVITY_CLEAR_TASK is set, whatever other flags
        // are present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(a.isFinishing());
        return intent;
    }

    /** Waits for the answer's AlertDialog (not a progress one) and presses its button. */
    protected void confirm(String title) throws Exception {
        // ProgressDialog extends AlertDialog, so without this exclusion a loading dialog would be
        // taken for the answer.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each init creates a real SunJCE RSA/ECB/PKCS1Padding cipher and delegates to it, so the app
     * still gets real ciphertext. Mode and padding requests are ignored because the delegate's are
     * fixed.
     */
    public static final class Spi extends CipherSpi {
        private Cipher rsa;

        @Override
        protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
            } catch (GeneralSecurityException e) {
                // Wrapped because engineInit may only declare InvalidKeyException.
                throw new InvalidKeyException(e);
            }
            rsa.init(mode, key, random);
        }

        @Override
        protected byte[] engineDoFinal(byte[] in, int off, int len) throws IllegalBlockSizeException, BadPaddingException {
            // The input is recorded before encrypting, so the plaintext is captured even if
            // doFinal then throws.
            sent.add(new String(in, off, len, StandardCharsets.UTF_8));
            return rsa.doFinal(in, off, len);
        }

        protected int engineGetOutputSize(int len) { return rsa.getOutputSize(len); }
        protected void engineSetMode(String mode) { }
        protected void engineSetPadding(String padding) { }
        protected int engineGetBlockSize() { return 0; }
        protected byte[] engineGetIV() { return null; }
        protected AlgorithmParameters engineGetParameters() { return null; }
        protected void engineInit(int m, Key k, AlgorithmParameterSpec p, SecureRandom r) { }
        protected void engineInit(int m, Key k, AlgorithmParameters p, SecureRandom r) { }
        protected byte[] engineUpdate(byte[] in, int off, int len) { return null; }
        protected int engineUpdate(byte[] in, int off, int len, byte[] out, int o) { return 0; }
        protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int o) { return 0; }
    }
}
