// Stand-in for com.vondear.rxui RxPopupView: a tip text shown inside a root layout next to an anchor view.
package com.vondear.rxui.view.popupwindows.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RxPopupView {
    final View anchor;
    final ViewGroup root;
    final TextView view;
    /** 0 above the anchor, otherwise below. */
    final int position;
    /** 0 centred on the anchor, 1 left edges, 2 right edges. */
    final int align;

    RxPopupView(Builder builder) {
        anchor = builder.anchor;
        root = builder.root;
        position = builder.position;
        align = builder.align;
        view = new TextView(builder.context);
        view.setText(builder.message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(builder.backgroundColor);
        int pad = (int) (6 * builder.context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }

    public static class Builder {
        final Context context;
        final View anchor;
        final ViewGroup root;
        final String message;
        final int position;
        int align;
        int backgroundColor = Color.DKGRAY;

        public Builder(Context context, View anchor, ViewGroup root, String message, int position) {
            this.context = context;
            this.anchor = anchor;
            this.root = root;
            this.message = message;
            this.position = position;
        }

        public Builder setAlign(int align) {
            this.align = align;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public RxPopupView build() {
            return new RxPopupView(this);
        }
    }
}
