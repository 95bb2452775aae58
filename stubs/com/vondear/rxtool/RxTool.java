// Stand-in for com.vondear.rxtool.RxTool: keeps the app context and runs a button countdown.
package com.vondear.rxtool;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public class RxTool {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Disables the view and shows the seconds left, ticking every step ms for total ms; at the end
     * shows finishText and enables the view again.
     */
    public static void countDown(final TextView view, long total, long step, final String finishText) {
        view.setEnabled(false);
        new CountDownTimer(total, step) {
            @Override
            public void onTick(long millisUntilFinished) {
                view.setText("剩余" + (millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                view.setEnabled(true);
                view.setText(finishText);
            }
        }.start();
    }
}
