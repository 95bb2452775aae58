/*
 * Handles the update dialog's cancel button. It closes the dialog every time, and when the update
 * is marked mandatory it also finishes the host activity.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final AppUpdater updater;

    DismissClickListener(AppUpdater appUpdater) {
        this.updater = appUpdater;
    }

    @Override
    public final void onClick(View v) {
        if (this.updater.mustUpdate == 1) {
            this.updater.dialog.dismiss();
            this.updater.activity.finish();
        } else {
            this.updater.dialog.dismiss();
        }
    }
}
