/*
 * Robolectric checks of SafeKeyboard, once through the login screen's ID field and once built
 * directly with a random layout. touch() sends one synthetic MotionEvent at a point, and labels()
 * joins the key labels in order while checking that each character key's label is its own code.
 */
package com.fenvero.gnsmrz.safekeyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.loginV3.Login3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardTest {
    /**
     * JUnit makes a new instance per check, so each check gets its own freshly built login screen.
     */
    private final Login3Activity a = Robolectric.buildActivity(Login3Activity.class).setup().get();

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static String labels(KeyboardView view) {
        String labels = "";
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            // Negative codes are function keys, so the delete key with its label "删除" skips the
            // label check.
            assertTrue(key.codes[0] < 0 || key.label.equals("" + (char) key.codes[0]));
            labels += key.label;
        }
        return labels;
    }

    @Test
    public void loginIdFieldTypesThroughKeyboard() {
        EditText name = a.findViewById(R.id.et_name);
        KeyboardView view = a.findViewById(R.id.keyboardview);
        name.requestFocus();
        touch(name, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(name.getShowSoftInputOnFocus());
        assertFalse(view.isPreviewEnabled());
        assertEquals("123456789X0删除", labels(view));
        // Against the layout above, indices 2, 1, 9 type "32X", 11 deletes the X, and 0, 9 add
        // "1X", giving "321X".
        for (int i : new int[]{2, 1, 9, 11, 0, 9}) { // 3 2 X delete 1 X
            Keyboard.Key key = view.getKeyboard().getKeys().get(i);
            // Down then up at the key's centre, as one tap.
            touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
            touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
        }
        assertEquals("321X", name.getText().toString());
        assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(view).lastHapticFeedbackPerformed());
        a.findViewById(R.id.et_pwd).requestFocus();
        // Moving focus to the password field hides the keyboard again.
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void randomOrderShufflesDigitsOnly() {
        Set<String> orders = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            KeyboardView view = new KeyboardView(a, null);
            SafeKeyboard.SafeKeyboardBuilder builder = SafeKeyboard.builder(a);
            builder.vibrate = false;
            // One key press is made so the haptic check below has something to report; with
            // vibrate off none is recorded, which the shadow reports as -1.
            builder.bindEditText(new EditText(a)).setKeyboardView(view).build().onKey('5', null);
            String labels = labels(view);
            // Only the digits move: X stays at index 9 and delete stays last.
            assertTrue(labels.charAt(9) == 'X' && labels.endsWith("删除"));
            assertTrue(view.isPreviewEnabled());
            assertEquals(-1, shadowOf(view).lastHapticFeedbackPerformed());
            orders.add(labels);
        }
        // More than one distinct order over three builds shows the digit order changes between
        // keyboards.
        assertTrue(orders.size() > 1);
    }
}
