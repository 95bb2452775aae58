/*
 * Robolectric tests for card-reader registration. ReadCardScanActivity takes a scanned code
 * holding the reader's MAC, connects over Bluetooth RFCOMM, writes a readidcardinfo command, joins
 * the Base64 chunks the reader returns until the closing chunk, and starts
 * ReadCardInfoShowActivity with that text. The show activity decodes the card, lists its fields,
 * stores them in AppSettings, and answers responseok or responseerror on the static
 * ReadCardScanActivity.socket before the face check. The tests change state through the shadow of
 * the activity's static adapter and write and read the shadow socket's streams to play the reader.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Card-reader registration, jobs 1-3: scan the reader's code, read the card, show it. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardTest {
    static final String MAC = "00:11:22:33:AA:BB";
    static final String CARD = "{\"Status\":\"0\",\"XINGMING\":\"王小明\",\"Xingbienm\":\"男\",\"NationName\":\"汉\","
            + "\"birthday\":\"1990年01月02日\",\"address\":\"吉林省长春市南关区人民大街1号\",\"IDCode\":\"220102199001020011\"}";
    /**
     * This is the activity's own static adapter, so shadow changes made here are what the app
     * sees.
     */
    final BluetoothAdapter adapter = ReadCardScanActivity.bluetoothAdapter;
    final BluetoothDevice device = adapter.getRemoteDevice(MAC);

    /** What the app wrote to the reader's socket since the last call. */
    static String sent(BluetoothSocket s) throws Exception {
        InputStream in = shadowOf(s).getOutputStreamSink();
        // The app writes from another thread, so the helper polls until bytes arrive, then reads
        // all of them in one pass.
        TestSupport.waitFor(() -> in.available() > 0);
        byte[] b = new byte[in.available()];
        in.read(b);
        return new String(b, "UTF-8");
    }

    /** The reader's socket (the app gets the same one); connected, as ReadCardScanActivity leaves it. */
    static BluetoothSocket reader(boolean connected) throws Exception {
        BluetoothSocket s = ReadCardScanActivity.bluetoothAdapter.getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        if (connected) {
            s.connect();
            // Setting the static socket lets ReadCardInfoShowActivity answer the reader without a
            // scan having run.
            ReadCardScanActivity.socket = s;
        }
        return s;
    }

    static String b64(String s) throws Exception {
        return Base64.getEncoder().encodeToString(s.getBytes("UTF-8"));
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    ReadCardScanActivity scan(boolean on, int type, String qr) {
        shadowOf(adapter).setEnabled(on);
        ReadCardScanActivity activity = Robolectric.buildActivity(ReadCardScanActivity.class).setup().get();
        // With Bluetooth off, the activity first asks to have it turned on.
        if (!on) {
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        }
        activity.findViewById(R.id.Btn_scan).performClick();
        activity.onRequestPermissionsResult(0, new String[0], new int[]{0});
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The capture intent is cleared so later checks see only screens started after the scan
        // result.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("result_type", type).putExtra("result_string", qr));
        return activity;
    }

    AlertDialog scanReader(boolean on) {
        // A result of type 1 holding JSON with mac and serialno is the form that leads to a reader
        // connection.
        scan(on, 1, "{\"mac\":\"" + MAC + "\",\"serialno\":\"SN1\"}");
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void scanConnectsBondedReaderAndJoinsCardChunks() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        AlertDialog dialog = scanReader(true);
        assertEquals("请将您的身份证放置在网证机读卡区", shadowOf(dialog).getMessage());
        BluetoothSocket s = reader(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{\"cmd\":\"readidcardinfo\"}", sent(s));
        String card = b64(CARD);
        OutputStream feed = shadowOf(s).getInputStreamFeeder();
        // Chunks are fed one at a time, and each is drained before the next, so they arrive as
        // separate reads. The 40-character split shows the app joining the card text, and the
        // intent extra must equal the whole Base64 string.
        for (String chunk : new String[]{"CONN:OK", card.substring(0, 40), card.substring(40), "0b0d"}) {
            feed.write(chunk.getBytes("UTF-8"));
            TestSupport.waitFor(() -> s.getInputStream().available() == 0);
        }
        // The show screen is started through the application, so the application's shadow is
        // polled.
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ReadCardInfoShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(card, show.getStringExtra("type"));
    }

    @Test
    public void bluetoothOffAsksThenConnectsReaderFoundByDiscovery() throws Exception {
        AlertDialog dialog = scanReader(false);
        assertEquals("请开启您的蓝牙设备", shadowOf(dialog).getMessage());
        shadowOf(adapter).setEnabled(true);
        // The STATE_ON broadcast closes the Bluetooth prompt.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // A discovered device matching the scanned MAC is connected and sent the read command,
        // without any bonding.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        assertEquals("{\"cmd\":\"readidcardinfo\"}", sent(reader(false)));
    }

    @Test
    public void unreadableCodeChangesNothing() {
        // A type-1 result that is not JSON shows no dialog, and a type-2 result gives the
        // parse-failure toast.
        scan(true, 1, "READER-SN1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        scan(true, 2, null);
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableReaderShowsConnectError() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        reader(false).close(); // the reader does not answer, and with Bluetooth off the fallback socket fails too
        AlertDialog dialog = scanReader(true);
        // Bluetooth is turned off only after the dialog appears, so the connect attempt made on OK
        // fails.
        shadowOf(adapter).setEnabled(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "socket没有连接".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("连接网证机异常！断开连接重新试一试。", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // A failed connection starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cardShownStoredAndReaderToldOk() throws Exception {
        BluetoothSocket s = reader(true);
        ReadCardInfoShowActivity activity = Robolectric.buildActivity(ReadCardInfoShowActivity.class,
                new Intent().putExtra("type", b64(CARD))).setup().get();
        // Labels and values are checked in pairs, in grid order.
        assertEquals(Arrays.asList("姓名", "王小明", "性别", "男", "民族", "汉", "出生", "1990年01月02日", "住址",
                "吉林省长春市南关区人民大街1号", "公民身份号码", "220102199001020011"),
                TestSupport.visibleTexts(activity.findViewById(R.id.gridLayout)));
        AppSettings settings = AppSettings.getInstance();
        assertEquals(CARD, settings.getString(AppConstants.cardInfoKey));
        assertEquals("220102199001020011", settings.getString("identity"));
        assertEquals("王小明", settings.getString("name"));
        assertEquals("{\"cmd\":\"responseok\"}", sent(s));
        activity.findViewById(R.id.Btn_ok).performClick();
        // Granting the permission opens the face check in wz_register mode.
        activity.onRequestPermissionsResult(0, new String[0], new int[]{0});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HtActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HtType_wz_register", next.getStringExtra("type"));
    }

    @Test
    public void badCardShowsErrorAndReaderToldError() throws Exception {
        BluetoothSocket s = reader(true);
        // A card with nonzero Status and a non-card text give the same error dialog and
        // responseerror answer.
        for (String bad : new String[]{"{\"Status\":\"1\",\"Message\":\"读卡失败\"}", "<html>"}) {
            ReadCardScanActivity scan = Robolectric.buildActivity(ReadCardScanActivity.class).setup().get();
            ReadCardInfoShowActivity activity = Robolectric.buildActivity(ReadCardInfoShowActivity.class,
                    new Intent().putExtra("type", b64(bad))).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("身份证读取错误,请重新扫码", message(dialog));
            assertEquals("{\"cmd\":\"responseerror\"}", sent(s));
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // OK on the error closes both the show screen and the scan screen, and no identity is
            // stored.
            assertTrue(activity.isFinishing() && scan.isFinishing());
            assertNull(AppSettings.getInstance().getString("identity"));
        }
    }
}
