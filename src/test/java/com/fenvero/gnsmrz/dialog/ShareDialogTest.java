/*
 * Checks the share dialog. Its two rows for the com.tencent.mm package send a SendMessageToWX
 * request through the opensdk library, while the QQ rows and cancel only dismiss it. The sent
 * intent is read back into a request so its scene and message content can be compared with the
 * app's strings and ApiUrls.
 */
package com.fenvero.gnsmrz.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per method, so each test gets its own freshly set-up host
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Clicks a row; returns the request the real SDK handed to WeChat's entry screen, or null. */
    private SendMessageToWX.Req click(int row) {
        // Each click gets a new dialog. Every row must dismiss it, and the request is rebuilt from
        // the started intent's extras.
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show();
        dialog.findViewById(row).performClick();
        assertFalse(dialog.isShowing());
        android.content.Intent sent = shadowOf(app).getNextStartedActivity();
        return sent == null ? null : new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void wechatRowsSendTheShareOthersOnlyClose() throws Exception {
        // WeChat as installed: its package with the certificate the SDK checks for.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wechat);

        SendMessageToWX.Req friends = click(R.id.txt_weixin);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals(activity.getString(R.string.share_title), friends.message.title);
        assertEquals(activity.getString(R.string.share_content), friends.message.description);
        assertEquals(ApiUrls.osappBaseUrl, ((WXWebpageObject) friends.message.mediaObject).webpageUrl);
        // A non-empty thumbnail shows the share image was encoded.
        assertTrue(friends.message.thumbData.length > 0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, click(R.id.txt_weixin_friend_circle).scene);

        assertNull(click(R.id.txt_share_qq));
        assertNull(click(R.id.txt_share_qq_zone));
        assertNull(click(R.id.btn_cannel));
    }
}
