/*
 * Renders one app screen under Robolectric in native graphics mode, which lets drawing the decor
 * view produce real pixels. It first registers the backend and socket servers, then builds the
 * start intent and gives the main looper time for delayed work. If the first screen finishes after
 * starting another, it follows that one hop. Finally it walks the view tree for texts and draws
 * the screen into a PNG.
 */
package com.fenvero.gnsmrz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the LAUNCHER activity, or -Dactivity=CLASS, under Robolectric
 * with the stand-in servers, runs it for a few seconds, then prints the class and visible texts of the
 * screen on top and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // registerServer also starts the backend and points ApiUrls at it, so calls the screen
        // makes on start get answers.
        TestSupport.registerServer();
        String name = System.getProperty("activity", "");
        // An empty activity property means the launcher intent; otherwise the name must be a fully
        // qualified class in the app package.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.fenvero.gnsmrz")
                : new Intent().setClassName("com.fenvero.gnsmrz", name);
        Activity activity = start(intent);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only one hop is followed: a screen that starts another without finishing stays the one
        // shown.
        if (next != null && activity.isFinishing()) {
            activity = start(next);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : TestSupport.visibleTexts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
