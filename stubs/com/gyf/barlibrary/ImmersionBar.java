// Stand-in for com.gyf.barlibrary.ImmersionBar: sets a screen's status bar colour and font through its
// Window. The short member names are the ones BaseActivity and HtActivity use.
package com.gyf.barlibrary;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImmersionBar {
    /** Bar settings by bar name (a) and by tag (b_3); c lists the tags set by each screen. */
    public static Map<String, Params> a = new HashMap<>();
    public static Map<String, Params> b_3 = new HashMap<>();
    public static Map<String, ArrayList<String>> c = new HashMap<>();

    public Activity d_3;
    public Window e_3;
    /** Decor view, content view and the screen's own root view. */
    public ViewGroup f;
    public ViewGroup g_3;
    public View h;
    public Params i;
    public Config j;
    /** Screen name and bar name. */
    public String k;
    public String l;

    public static class Params {
        int statusBarColor;
        boolean darkFont;
        boolean fitsSystemWindows;
        public boolean A = true;
        public boolean B = true;
        public ContentObserver G;
        public View t;
        public KeyboardPatch E;
        public int z = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public static class Config {
        /** Whether the device shows a navigation bar. */
        public boolean c;
    }

    public interface KeyboardPatch {
        void a(int keyboardMode);
    }

    public static ImmersionBar with(Activity activity) {
        return a(activity);
    }

    public static ImmersionBar a(Activity activity) {
        ImmersionBar bar = new ImmersionBar();
        bar.d_3 = activity;
        bar.e_3 = activity.getWindow();
        bar.f = (ViewGroup) bar.e_3.getDecorView();
        bar.g_3 = (ViewGroup) activity.findViewById(android.R.id.content);
        bar.k = activity.getClass().getName();
        bar.l = bar.k + "@" + System.identityHashCode(activity);
        bar.i = a.get(bar.l);
        if (bar.i == null) {
            bar.i = new Params();
            a.put(bar.l, bar.i);
        }
        bar.j = new Config();
        int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        bar.j.c = id > 0 && activity.getResources().getBoolean(id);
        return bar;
    }

    public static boolean a(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** Dark status bar text, for light bar colours. */
    public ImmersionBar b() {
        i.darkFont = true;
        return this;
    }

    /** Keeps the screen's root view clear of the status bar. */
    public ImmersionBar a() {
        i.fitsSystemWindows = true;
        return this;
    }

    /** Status bar colour from a colour resource. */
    public ImmersionBar a(int colorRes) {
        i.statusBarColor = d_3.getResources().getColor(colorRes);
        return this;
    }

    /** Applies the settings to the window. */
    public void c() {
        h = g_3.getChildAt(0);
        if (h != null) {
            h.setFitsSystemWindows(i.fitsSystemWindows);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            e_3.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            e_3.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            e_3.setStatusBarColor(i.statusBarColor);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            int flags = f.getSystemUiVisibility();
            f.setSystemUiVisibility(i.darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
