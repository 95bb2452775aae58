package com.fenvero.gnsmrz.safekeyboard;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the safe keyboard when its field is tapped. Returns false so the field still takes focus
 * and places the cursor.
 */
public final class KeyboardTouchListener implements View.OnTouchListener {

    private final SafeKeyboard keyboard;

    public KeyboardTouchListener(SafeKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            keyboard.show();
        }
        return false;
    }
}
