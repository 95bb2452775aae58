/*
 * Shows sharing choices in a themed AlertDialog, with all five options on one click listener that
 * dismisses first. The QQ and QQ Zone entries only close the dialog, as does cancel. The two
 * WeChat entries build a WeChatShare through one fluent chain. The chain reads the title and
 * description from string resources and links to ApiUrls.osappBaseUrl with no thumbnail.
 */
package com.fenvero.gnsmrz.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.api.ApiUrls;
import com.fenvero.gnsmrz.util.WeChatShare;

/**
 * 分享弹出框
 */

public final class ShareDialog extends AlertDialog {
    /**
     * Supplies both the string resources and the context passed to WeChatShare.create.
     */
    Activity activity;

    public ShareDialog(@NonNull Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so dialog_share takes the place of the standard layout that
        // AlertDialog sets up there.
        setContentView(R.layout.dialog_share);


        // Every id must exist in dialog_share, or setOnClickListener throws a NullPointerException
        // during onCreate.
        findViewById(R.id.txt_share_qq).setOnClickListener(clickListener);
        findViewById(R.id.txt_share_qq_zone).setOnClickListener(clickListener);
        findViewById(R.id.txt_weixin).setOnClickListener(clickListener);
        findViewById(R.id.txt_weixin_friend_circle).setOnClickListener(clickListener);
        findViewById(R.id.btn_cannel).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareDialog.this.dismiss();
            switch (v.getId()) {
                // The QQ case falls through to the QQ Zone case, and both only close the dialog.
                case R.id.txt_share_qq:
                case R.id.txt_share_qq_zone:
                    //QQ、QQ空间分享无操作
                    break;
                // Both WeChat cases build the same share. Only the setScene argument differs:
                // 1 here for friends and 0 for the friend circle.
                case R.id.txt_weixin: //分享到微信好友
                    // create is given the activity, not the dialog's context, because the
                    // dialog is already dismissed.
                    WeChatShare.create(ShareDialog.this.activity)
                            .init()
                            .setTitle(ShareDialog.this.activity.getString(R.string.share_title))
                            .setDescription(ShareDialog.this.activity.getString(R.string.share_content))
                            .setWebpageUrl(ApiUrls.osappBaseUrl)
                            .clearThumbUrl()
                            .setScene(1)
                            .share();
                    break;

                // Builds the same chain as the friends case above.
                case R.id.txt_weixin_friend_circle: //分享到微信朋友圈
                    WeChatShare.create(ShareDialog.this.activity)
                            .init()
                            .setTitle(ShareDialog.this.activity.getString(R.string.share_title))
                            .setDescription(ShareDialog.this.activity.getString(R.string.share_content))
                            .setWebpageUrl(ApiUrls.osappBaseUrl)
                            .clearThumbUrl()
                            .setScene(0)
                            .share();

                    break;

                // Reached by btn_cannel, which only dismisses.
                default:
                    break;
            }
        }
    };


}
