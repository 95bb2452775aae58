package com.fenvero.gnsmrz.AppUpdate;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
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
     * Default listeners only dismiss. onCreate attaches whatever these fields hold at that point,
     * so AppUpdater replaces them before show().
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            dismiss();
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            dismiss();
        }
    };

    public DownloadDialog(Context context, String contentText) {
        super(context, R.style.dialog);
        this.context = context;
        this.contentText = contentText;
        this.showCancelButton = true;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.dialog_util_custom);
        contentView = ((TextView) findViewById(R.id.dialog_content));
        if (!TextUtils.isEmpty(contentText)) {
            // The text is rendered as HTML; null or empty leaves the layout's own text.
            contentView.setText(Html.fromHtml(contentText));
        }
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        localLayoutParams.height = -1;
        localLayoutParams.width = -1;
        getWindow().setAttributes(localLayoutParams);
        okButton = ((Button) findViewById(R.id.button_ok));
        cancelButton = ((Button) findViewById(R.id.button_cancel));
        progressBar = ((ProgressBar) findViewById(R.id.progress));
        Button localButton = cancelButton;
        int i;
        // 0 is View.VISIBLE and 8 is View.GONE; the constructor always sets showCancelButton, so
        // the cancel button is always shown.
        if (showCancelButton) {
            i = 0;
        } else {
            i = 8;
        }
        localButton.setVisibility(i);
        okButton.setOnClickListener(okClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
    }
}
