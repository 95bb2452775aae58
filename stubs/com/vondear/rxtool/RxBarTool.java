// Stand-in for com.vondear.rxtool.RxBarTool: hides the status bar of a screen.
package com.vondear.rxtool;

import android.app.Activity;
import android.view.WindowManager;

public class RxBarTool {
    public static void FLAG_FULLSCREEN(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
