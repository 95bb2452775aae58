// Stand-in for com.vondear.rxui RxPopupViewManager: places RxPopupView tips in their root layout, one per
// anchor view, and tells the listener when a tip goes away.
package com.vondear.rxui.view.popupwindows.tools;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public class RxPopupViewManager {
    public interface TipListener {
        void onTipDismissed(View view, int anchorViewId, boolean byUser);
    }

    private final SparseArray<RxPopupView> tips = new SparseArray<>();
    private final TipListener listener;

    public RxPopupViewManager(TipListener listener) {
        this.listener = listener;
    }

    public void show(RxPopupView tip) {
        findAndDismiss(tip.anchor);
        int[] anchorAt = new int[2];
        int[] rootAt = new int[2];
        tip.anchor.getLocationOnScreen(anchorAt);
        tip.root.getLocationOnScreen(rootAt);
        tip.view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = tip.view.getMeasuredWidth();
        int height = tip.view.getMeasuredHeight();
        float x = anchorAt[0] - rootAt[0];
        if (tip.align == 0) {
            x += (tip.anchor.getWidth() - width) / 2f;
        } else if (tip.align == 2) {
            x += tip.anchor.getWidth() - width;
        }
        float y = anchorAt[1] - rootAt[1] + (tip.position == 0 ? -height : tip.anchor.getHeight());
        tip.root.addView(tip.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tip is laid out at the root's top-left padding corner and moved from there.
        tip.view.setTranslationX(x - tip.root.getPaddingLeft());
        tip.view.setTranslationY(y - tip.root.getPaddingTop());
        tips.put(tip.anchor.getId(), tip);
    }

    public void findAndDismiss(View anchor) {
        RxPopupView tip = tips.get(anchor.getId());
        if (tip != null) {
            tips.remove(anchor.getId());
            tip.root.removeView(tip.view);
            listener.onTipDismissed(tip.view, anchor.getId(), false);
        }
    }
}
