/*
 * Full-screen dialog that shows the update description, rendered as HTML, with an OK and a cancel
 * button. Both click listeners default to simply dismissing the dialog. Callers replace them
 * before show, because onCreate attaches whatever the fields hold at that moment.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvero.gnsmrz.R;

/**
 * App下载Dialog
 */
public final class DownloadDialog
        extends Dialog {
    public Button okButton;
    public Button cancelButton;
    private Context context;
    private String contentText;
    private TextView contentView;
    private ProgressBar progressBar;
    private String downloadText = "下载";
    private boolean showCancelButton;

    /**
     * Default handler that only closes the dialog; AppUpdater swaps in DownloadClickListener
     * before showing.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Default handler that only closes the dialog; AppUpdater swaps in DismissClickListener before
     * showing.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            dismiss();
        }
    };

    public DownloadDialog(Context context, String contentText) {
        // Applies the app's dialog style resource to the window.
        super(context, R.style.dialog);
        this.context = context;
        this.contentText = contentText;
        this.showCancelButton = true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_util_custom);
        contentView = ((TextView) findViewById(R.id.dialog_content));
        // Null or empty text leaves the layout's own text in place.
        if (!TextUtils.isEmpty(contentText)) {
            // Rendering as HTML lets the server-supplied description carry markup such as line
            // breaks or bold text.
            contentView.setText(Html.fromHtml(contentText));
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The dialog window fills the screen in both directions.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        okButton = ((Button) findViewById(R.id.button_ok));
        cancelButton = ((Button) findViewById(R.id.button_cancel));
        progressBar = ((ProgressBar) findViewById(R.id.progress));
        int visibility;
        // The constructor always sets showCancelButton, so the cancel button is always shown.
        if (showCancelButton) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }
        cancelButton.setVisibility(visibility);
        // The listener fields are read here at creation, so assigning them after the dialog has
        // been created does not change the buttons.
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }
}
