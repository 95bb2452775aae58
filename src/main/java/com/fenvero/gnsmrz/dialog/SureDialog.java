/*
 * Builds a confirmation dialog on top of RxDialog. The constructor inflates dialog_sure_false_ and
 * keeps references to its views. Each setter only changes the text or click listener of one of
 * those views, so setters work both before and after show(). This class attaches no click
 * listeners itself, so the sure and cancel views do nothing until the caller sets listeners.
 */
package com.fenvero.gnsmrz.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.gnsmrz.R;
import com.vondear.rxui.view.dialog.RxDialog;

public final class SureDialog extends RxDialog {



    /**
     * 构造函数
     */
    public SureDialog(Activity activity) {
        super(activity);

        // Inflates with the dialog's own context and a null parent, so root layout_* attributes
        // are not applied.
        View view = LayoutInflater.from(this.getContext()).inflate(R.layout.dialog_sure_false_, null);
        this.logoView = (ImageView) view.findViewById(R.id.iv_logo);
        this.sureView = (TextView) view.findViewById(R.id.tv_sure);
        this.cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        this.contentView = (TextView) view.findViewById(R.id.tv_content);
        // Lets the user select and copy the content text.
        this.contentView.setTextIsSelectable(true);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);

        // The content is set in the constructor rather than in onCreate, so every view exists as
        // soon as the object is built.
        this.setContentView(view);
    }


    /**
     * 设置确认按钮事件监听
     */
    public void setSureListener(View.OnClickListener listener) {
        this.sureView.setOnClickListener(listener);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // This overloads Dialog.setTitle with a String parameter. A CharSequence that is not a
        // String goes to Dialog.setTitle instead and never reaches titleView.
        this.titleView.setText(title);
    }


    /**
     * 设置取消按钮事件监听
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelView.setOnClickListener(listener);
    }

    /**
     * 设置内容
     */
    public void setContent(String content) {
        this.contentView.setText(content);
    }

    /**
     * 设置确定文字
     */
    public void setSureText(String text) {
        this.sureView.setText(text);
    }


    /**
     * 设置取消文字
     */
    public void setCancelText(String text) {
        this.cancelView.setText(text);
    }


    private ImageView logoView;

    private TextView titleView;

    private TextView sureView;

    private TextView cancelView;

    private TextView contentView;

}
