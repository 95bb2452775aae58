/*
 * Builds a WeChat share response, sends it to this app with MMessageActV2 as the SDK does, and
 * runs WXEntryActivity on the intent that send starts. Each error code must yield its own toast,
 * and the entry screen must finish right after.
 */
package com.fenvero.gnsmrz.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** WeChat's answer to a share, sent the way the SDK sends it, with WeChat's token. */
    private static String answer(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        // The response is written into the bundle that send carries to this app.
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // Under Robolectric send only records the start; building the activity from that intent is
        // what delivers the response.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void toastsTheResultAndFinishes() {
        // Success, cancel, denied and send-failed each map to a different toast.
        assertEquals("分享成功", answer(BaseResp.ErrCode.ERR_OK));
        assertEquals("取消分享。", answer(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals("请求被拒绝。", answer(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals("请求返回", answer(BaseResp.ErrCode.ERR_SENT_FAILED));
    }
}
