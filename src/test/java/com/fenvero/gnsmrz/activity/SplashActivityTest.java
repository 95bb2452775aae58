/*
 * Checks where the splash screen sends the user after its delay: to login on a fresh install, and
 * to pattern checking once settings record pattern login.
 */
package com.fenvero.gnsmrz.activity;

import android.content.Intent;

import com.fenvero.gnsmrz.LockView.ui.def.DefaultPatternCheckingActivity;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Three seconds of main-looper time let the splash's delayed start run. If nothing was
     * started, next is null and the test fails with a NullPointerException.
     */
    private String routeAfterFade() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void freshInstallLandsOnLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterFade());
    }

    @Test
    public void storedPatternLoginLandsOnPatternCheck() {
        // All three keys are seeded together; the test does not show which of them the route
        // depends on.
        AppSettings settings = AppSettings.getInstance();
        settings.put("LoginType", "LoginType_isLockView");
        settings.put("isAgoLoginPwd", true);
        settings.put("LockView_error", "false");
        assertEquals(DefaultPatternCheckingActivity.class.getName(), routeAfterFade());
    }
}
