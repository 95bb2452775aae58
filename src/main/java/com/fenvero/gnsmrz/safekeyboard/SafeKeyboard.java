/*
 * Drives an in-app KeyboardView for one EditText. The builder collects the activity, field, view
 * and options; the constructor loads the key layout, optionally shuffles the digit keys, registers
 * itself as the key listener and hides the view. show and hide only toggle the view, and onKey
 * edits the field's text directly at its selection, so no input method is involved.
 */
package com.fenvero.gnsmrz.safekeyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvero.gnsmrz.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 身份证号安全键盘：数字、X 和删除键（res/xml/keyboard_id.xml），按键写入绑定的输入框，系统键盘保持隐藏。
 */
public final class SafeKeyboard implements KeyboardView.OnKeyboardActionListener {

    private final Activity activity;
    private final EditText editText;
    private final KeyboardView keyboardView;
    private final boolean vibrate;

    public static SafeKeyboardBuilder builder(Activity activity) {
        return new SafeKeyboardBuilder(activity);
    }

    public static final class SafeKeyboardBuilder {
        private final Activity activity;
        private EditText editText;
        private KeyboardView keyboardView;
        /** 数字键随机排列 */
        public boolean randomOrder = true;
        /** 按键时显示放大预览 */
        public boolean showPreview = true;
        /** 按键时触感反馈 */
        public boolean vibrate = true;

        private SafeKeyboardBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Both bindEditText and setKeyboardView must be called before build; the constructor
         * dereferences the view and the field.
         */
        public SafeKeyboardBuilder bindEditText(EditText editText) {
            this.editText = editText;
            return this;
        }

        public SafeKeyboardBuilder setKeyboardView(KeyboardView keyboardView) {
            this.keyboardView = keyboardView;
            return this;
        }

        public SafeKeyboard build() {
            return new SafeKeyboard(this);
        }
    }

    /**
     * Options are copied once; changing the builder later has no effect on this keyboard.
     */
    private SafeKeyboard(SafeKeyboardBuilder builder) {
        activity = builder.activity;
        editText = builder.editText;
        keyboardView = builder.keyboardView;
        vibrate = builder.vibrate;

        Keyboard keyboard = new Keyboard(activity, R.xml.keyboard_id);
        if (builder.randomOrder) {
            // Shuffling happens before setKeyboard, so the first drawing already shows the new
            // order.
            shuffleDigits(keyboard);
        }
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(builder.showPreview);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setVisibility(View.GONE);

        // 绑定的输入框获得焦点时不弹出系统键盘
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        }
    }

    /**
     * Swaps the codes and labels of the digit keys (48-57) among themselves; X and delete stay.
     */
    private static void shuffleDigits(Keyboard keyboard) {
        List<Keyboard.Key> digitKeys = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        for (Keyboard.Key key : keyboard.getKeys()) {
            // 48 to 57 are the characters '0' to '9'; other keys, such as X and delete, keep their
            // code.
            if (key.codes[0] >= 48 && key.codes[0] <= 57) {
                digitKeys.add(key);
                codes.add(key.codes[0]);
            }
        }
        // Only codes move and key positions stay, so if the list starts with 55 after shuffling,
        // the first digit key becomes '7'.
        Collections.shuffle(codes);
        for (int i = 0; i < digitKeys.size(); i++) {
            int code = codes.get(i);
            digitKeys.get(i).codes = new int[]{code};
            digitKeys.get(i).label = String.valueOf((char) code);
        }
    }

    /**
     * Shows the keyboard for the bound field and hides the system keyboard.
     */
    void show() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token; hiding is requested even if no system keyboard is up.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        keyboardView.setVisibility(View.GONE);
    }

    /**
     * Inserts the key's character at the cursor (replacing a selection); delete removes the
     * selection or the character before the cursor.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (vibrate) {
            keyboardView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        Editable editable = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative start means the field has no selection, so input goes to the end of the text.
        if (start < 0) {
            start = end = editable.length();
        }
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (start != end) {
                // With '1234' and 1 to 3 selected, delete leaves '14'.
                editable.delete(start, end);
            } else if (start > 0) {
                // With '1234' and the cursor at 2, this removes '2' and gives '134'; at position 0
                // nothing happens.
                editable.delete(start - 1, start);
            }
        } else {
            // Any other code is written as its character and replaces the selection: '1234' with 1
            // to 3 selected and key '5' becomes '154'.
            editable.replace(start, end, String.valueOf((char) primaryCode));
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
