/*
 * Exercises the face-liveness screen HtActivity across its scenes. The type extra picks the scene,
 * which sets the title, the endpoint the photo is posted to and the screen opened next. start
 * builds the screen and fires surfaceCreated so the camera preview starts, and frame then hands a
 * preview buffer to the camera's callback. Answers come from OkHttp threads, so tests wait on the
 * main looper with TestSupport.waitFor and check uploads in the backend's recorded posts. Refusals
 * come from a one-answer server that temporarily replaces an ApiUrls field and is put back in
 * finally.
 */
package com.fenvero.gnsmrz.ht.htV2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.loginV3.forgetpwd.SetNewPassword3Activity;
import com.fenvero.gnsmrz.register.SetPasswordActivity;
import com.fenvero.gnsmrz.register_wzj.PhoneSMSActivity;
import com.fenvero.gnsmrz.util.Base64Util;
import com.fenvero.gnsmrz.webview.WebViewActivity2;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HtActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared across tests through TestSupport. Its posts list is cleared before each test, but
     * runs inside one test add up, which is why post reads from the newest.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        backend.posts.clear();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Starts the screen as its callers do; the preview surface comes up as on a device. */
    private HtActivity start(Intent intent) {
        // Robolectric never creates the preview surface, so each registered callback is called by
        // hand as a device would; frame relies on the camera that opens then. The preview's first
        // child must be the SurfaceView.
        HtActivity ht = Robolectric.buildActivity(HtActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) ht.cameraPreview.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ht;
    }

    /** A camera frame (noise, so its PNG is large), given to the preview callback the camera holds. */
    private static void frame(HtActivity ht, int extraBytes) {
        // An NV21 frame holds width * height * 3 / 2 bytes, so 640 x 480 gives 460800. One extra
        // byte makes detection fail with the parameter error seen in
        // failedCheckShowsErrorTipsAndRestarts.
        Size size = ht.cameraController.previewSize;
        byte[] nv21 = new byte[size.getWidth() * size.getHeight() * 3 / 2 + extraBytes];
        // Seed 1 gives the same noise every run, and noise compresses poorly, so the photo size
        // limit is tested on an image that does not shrink easily.
        new Random(1).nextBytes(nv21);
        // The controller's private camera field is read by reflection; the shadow delivers the
        // buffer to the preview callback set on that camera.
        Camera camera = ReflectionHelpers.getField(ht.cameraController, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private Intent next() throws Exception {
        // peek leaves the intent in place while waiting, then get removes it, so a later next sees
        // only newer starts.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private String post(String path, String field) {
        // Searches newest first for a post that contains the path followed by a space, and the
        // field after a brace or space; the value ends at the next comma or brace. For a post
        // containing "/external/checkBaseFace " and "{param=abc, photo=xyz}", asking for photo
        // gives xyz. No match gives null.
        for (int i = backend.posts.size() - 1; i >= 0; i--) {
            String post = backend.posts.get(i);
            Matcher m = Pattern.compile("[{ ]" + field + "=([^,}]*)").matcher(post);
            if (post.contains(path + " ") && m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /** A one-answer server on 127.0.0.1 for answers the stand-in does not give. */
    private static String answering(String body) throws Exception {
        // Port 0 takes a free port, and every path and method gets status 200 with the same body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The length header uses the UTF-8 byte count, which differs from the string length
            // for the Chinese message.
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void registerByFaceUploadsScaledPhotoAndOpensSetPassword() throws Exception {
        // Without a type extra the screen runs the registration scene.
        HtActivity ht = start(new Intent(app, HtActivity.class));
        assertEquals("注册", ((TextView) ht.findViewById(R.id.titleName)).getText().toString());
        frame(ht, 0);
        assertEquals(SetPasswordActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("验证通过,请设置密码！", ShadowToast.getTextOfLatestToast());
        assertTrue(post("/external/checkBaseFace", "param").length() > 0);
        byte[] photo = Base64Util.decode(post("/external/checkBaseFace", "photo"));
        // Integer division lets any photo under 31 KB pass: 31743 bytes gives 30.
        assertTrue(photo.length / 1024 <= 30);
        assertTrue(BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth() > 0);

        String saved = ApiUrls.checkBaseFaceUrl;
        // Code 1 with a message is a refusal: the message goes to the tips view and the button
        // turns into a retry.
        ApiUrls.checkBaseFaceUrl = answering("{\"code\":\"1\",\"msg\":\"人脸比对不通过\"}");
        try {
            HtActivity refused = start(new Intent(app, HtActivity.class));
            frame(refused, 0);
            TestSupport.waitFor(() -> refused.tipsView.getText().toString().equals("人脸比对不通过"));
            assertEquals("点击重新检查", refused.submitButton.getText().toString());
        } finally {
            // Restored in finally so later tests post to the backend again.
            ApiUrls.checkBaseFaceUrl = saved;
        }
    }

    @Test
    public void faceLoginStoresTokenAndClearsTaskIntoWebView() throws Exception {
        HtActivity ht = start(new Intent(app, HtActivity.class).putExtra("type", "HtType_scanface"));
        frame(ht, 0);
        Intent web = next();
        // The token is read from settings under toke. The stored info is info plus that token, and
        // it is forwarded with channel 11.
        String token = AppSettings.getInstance().getString("toke");
        assertEquals(WebViewActivity2.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrls.qrIndexUrl + token, web.getStringExtra("url"));
        assertEquals("info" + token, AppSettings.getInstance().getString("info"));
        assertEquals("info" + token, web.getStringExtra("info"));
        assertEquals("11", web.getStringExtra(AppConstants.channelKey));
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && ht.isFinishing());
    }

    @Test
    public void cardReaderRegistrationStoresFaceAndOpensPhoneSms() throws Exception {
        HtActivity ht = start(new Intent(app, HtActivity.class).putExtra("type", "HtType_wz_register"));
        // The HtType_wz_register scene shows its step header with face recognition as step 2.
        assertTrue(TestSupport.visibleTexts(ht.findViewById(R.id.StepContent)).contains("2 人脸识别"));
        frame(ht, 0);
        assertEquals(PhoneSMSActivity.class.getName(), next().getComponent().getClassName());
        // The photo uploaded for the check is the same string stored under face.
        assertEquals(post("/external/checkBaseFace", "photo"), AppSettings.getInstance().getString("face"));
    }

    @Test
    public void sceneChecksUploadTheParamAndGoOn() throws Exception {
        // Each row pairs a type with the endpoint it posts to. param is set to the type itself so
        // the uploaded param identifies the case.
        String[][] cases = {{"HtType_home_ewm", "/external/checkBaseFaceCode"},
                {"HtType_home_scan", "/external/checkBaseFaceCode"}, {"HtType_yqjc_entourage", "/external/checkBaseFace"}};
        for (String[] c : cases) {
            HtActivity ht = start(new Intent(app, HtActivity.class).putExtra("type", c[0]).putExtra("param", c[0]));
            frame(ht, 0);
            // The scan scene finishes without starting a screen while the others start one, so the
            // wait accepts either.
            TestSupport.waitFor(() -> ht.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
            assertEquals(c[0], post(c[1], "param"));
            if (c[0].equals("HtType_home_scan")) {
                // The scan scene broadcasts app_receiver_scan instead of opening linkQrCodeUrl.
                assertEquals("app_receiver_scan", shadowOf(app).getBroadcastIntents().get(0).getAction());
                assertTrue(ht.isFinishing());
            } else {
                assertEquals(ApiUrls.linkQrCodeUrl, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
            }
        }
    }

    private HtActivity resetFrom(Class<? extends Activity> screen) {
        // The password screen gets type forgetpwd and two equal eight-character passwords. Its
        // submit starts HtActivity, and that intent is used to build it.
        Activity set = Robolectric.buildActivity(screen, new Intent().putExtra("type", "forgetpwd")).setup().get();
        ((EditText) set.findViewById(R.id.password)).setText("12345678");
        ((EditText) set.findViewById(R.id.password2)).setText("12345678");
        set.findViewById(R.id.submit).performClick();
        return start(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void resetPasswordPostsAndClosesBothScreens() throws Exception {
        // info and channel are seeded because the reset post sends them.
        AppSettings.getInstance().putString("info", "info1");
        AppSettings.getInstance().putString(AppConstants.channelKey, "11");
        HtActivity ht = resetFrom(SetNewPassword3Activity.class);
        assertEquals("新密码设置", ((TextView) ht.findViewById(R.id.titleName)).getText().toString());
        frame(ht, 0);
        TestSupport.waitFor(ht::isFinishing);
        assertEquals("密码修改成功!", ShadowToast.getTextOfLatestToast());
        // On success the password screen, reached through its static instance, is closed as well.
        assertTrue(SetNewPassword3Activity.instance.isFinishing());
        assertEquals("11", post("/password/updatePwd", "channel"));
        assertEquals("info1", post("/password/updatePwd", "info"));
        // A posted password longer than the eight characters typed shows it is not sent as
        // entered.
        assertTrue(post("/password/updatePwd", "password").length() > 8);
        assertTrue(post("/password/updatePwd", "photo").length() > 0);


        String saved = ApiUrls.updatePwdUrl;
        // Code 500200 is a refusal: HtActivity still finishes and toasts the message, but the
        // password screen stays open.
        ApiUrls.updatePwdUrl = answering("{\"code\":\"500200\",\"msg\":\"新密码不能与原密码相同\"}");
        try {
            HtActivity refused = resetFrom(SetNewPassword3Activity.class);
            frame(refused, 0);
            TestSupport.waitFor(refused::isFinishing);
            assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
            assertFalse(SetNewPassword3Activity.instance.isFinishing());
        } finally {
            ApiUrls.updatePwdUrl = saved;
        }
    }

    @Test
    public void failedCheckShowsErrorTipsAndRestarts() throws Exception {
        HtActivity ht = start(new Intent(app, HtActivity.class));
        TextView countDown = ht.findViewById(R.id.numTimeTextView);
        // Each row holds the status code, occlusion and distance passed to onStatusUpdate,
        // followed by the expected tip.
        Object[][] status = {{3, new FaceOcclusion(2, 2, 0, 2), 0, "眉毛、眼睛、嘴巴被遮挡，请露出完整人脸"},
                {0, null, -1, "离得太近了，请稍微远离"}, {0, null, 1, "离得太远了，请稍微靠近"}, {0, null, 0, "检测中，请保持不动"}};
        for (Object[] s : status) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            ht.livenessListener.onStatusUpdate((int) s[0], (FaceOcclusion) s[1], (int) s[2]);
            assertEquals(s[3], ht.tipsView.getText().toString());
        }

        // One byte too many makes detection fail with the parameter error and turns the button
        // into a retry.
        frame(ht, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("检测错误", ht.tipsView.getText().toString());
        assertEquals("参数设置不合法", ShadowToast.getTextOfLatestToast());
        assertEquals("点击重新检查", ht.submitButton.getText().toString());
        // Eleven seconds run the countdown to 0 without replacing the toast from the failed
        // detection.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals("剩余0s", countDown.getText().toString());
        assertEquals("参数设置不合法", ShadowToast.getTextOfLatestToast());

        // The texts follow ResultCode's declaration order, one per code from the first through the
        // sixteenth. Each onDetectOver toasts its text and shows the error tip.
        String[] texts = {"检测失败，请重试", "检测已取消", "请在设置中允许使用相机", "未找到授权文件", "检测状态异常，请重试", "授权文件已过期",
                "授权文件与应用包名不符", "授权文件无效", "检测超时，请重试", "模型文件无效", "未找到模型文件", "API账号或密钥错误",
                "服务器访问出错", "检测失败，请重试", "网络请求超时，请检查网络", "参数设置不合法"};
        for (int i = 0; i < texts.length; i++) {
            ht.livenessListener.onDetectOver(ResultCode.values()[i], null, null, null);
            ShadowLooper.idleMainLooper();
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
            assertEquals("检测错误", ht.tipsView.getText().toString());
        }

        // Retry restarts the countdown at 9 s and disables the button while detection runs; a
        // correct frame then succeeds.
        ht.submitButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("剩余9s", countDown.getText().toString());
        assertFalse(ht.submitButton.isEnabled());
        frame(ht, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("信息采集成功,正在认证...", ht.tipsView.getText().toString());
    }

    @Test
    public void noFaceTimesOutWithTheCountdownAndRetryCanPass() throws Exception {
        HtActivity ht = start(new Intent(app, HtActivity.class));
        // Ten seconds with no frame run the countdown out: the error tip, the timeout toast and an
        // enabled retry button follow.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("剩余0s", ((TextView) ht.findViewById(R.id.numTimeTextView)).getText().toString());
        assertEquals("检测错误", ht.tipsView.getText().toString());
        assertEquals("检测超时，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("点击重新检查", ht.submitButton.getText().toString());
        assertTrue(ht.submitButton.isEnabled());

        ht.submitButton.performClick();
        // Nine seconds after the retry, detection is still running, so one frame still succeeds.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertFalse(ht.submitButton.isEnabled());
        frame(ht, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("信息采集成功,正在认证...", ht.tipsView.getText().toString());
    }
}
