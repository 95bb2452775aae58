/*
 * Hides the login screen's safe keyboard when the identity field loses focus and the keyboard is
 * showing, reaching it through the activity's package-visible keyboard field.
 */
package com.fenvero.gnsmrz.loginV3;

import android.view.View;

final class IdentityFocusListener implements View.OnFocusChangeListener {
    private final Login3Activity activity;

    IdentityFocusListener(Login3Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && activity.keyboard.isShowing()) activity.keyboard.hide();

    }
}
