/*
 * Shows the ID card data that arrives as a Base64 string in the "type" intent extra. The string is
 * decoded, parsed by CardInfoParser and shown in the text views. The outcome is reported to
 * ReadCardScanActivity through setReadResult. A successful read stores the raw card text, identity
 * and name in AppSettings. The OK button asks AppUtils for permissions and opens HtActivity once
 * they are granted. The title back button and the back key also close the scan activity through
 * finishInstance.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.AppConstants;
import com.fenvero.gnsmrz.activity.BaseActivity;
import com.fenvero.gnsmrz.util.AppUtils;
import com.fenvero.gnsmrz.util.Base64Util;
import com.fenvero.gnsmrz.util.MiscUtils;
import com.fenvero.gnsmrz.util.ToastUtils;
import com.fenvero.gnsmrz.LockView.util.AppSettings;
import com.fenvero.gnsmrz.ht.htV2.HtActivity;

public class ReadCardInfoShowActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameText;
    private ImageView photoView;
    private TextView sexText;
    private TextView ethnicText;
    private TextView birthdayText;
    private TextView addressText;
    private TextView numberText;
    private GridLayout gridLayout;

    private Button okButton;
    /**
     * Stays null unless parsing succeeds; the view fields are filled only from it.
     */
    private CardInfo cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_card_show);

        //设置页面标题
        titleText.setText(R.string.wz_register_titlename);

        nameText = (TextView) findViewById(R.id.tv_name);
        photoView = (ImageView) findViewById(R.id.iv_photo);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ethnicText = (TextView) findViewById(R.id.tv_ehtnic);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        addressText = (TextView) findViewById(R.id.tv_address);
        numberText = (TextView) findViewById(R.id.tv_number);
        gridLayout = (GridLayout) findViewById(R.id.gridLayout);
        okButton = (Button) findViewById(R.id.Btn_ok);
        //添加监听事件。
        okButton.setOnClickListener(this);

        // The title back button closes the scan activity along with this one, so it does not
        // return to scanning.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadCardScanActivity.finishInstance();
                finish();
            }
        });

        final String personInfo = getIntent().getStringExtra("type");

        // This path returns with the views left empty and without calling setReadResult.
        if (personInfo == null) {
            ToastUtils.showToast(ReadCardInfoShowActivity.this, "身份证读取为空!", AppConstants.errorStatus);
            return;
        }
        // Uses the platform default charset to turn the decoded bytes into text.
        String cardText = new String(Base64Util.decode(personInfo));
        MiscUtils.logLong("身份证信息", cardText);


        try {
            // Any exception from parsing is treated as a failed read.
            cardInfo = CardInfoParser.parseCardInfo(this, cardText);
        } catch (Exception e) {
            e.printStackTrace();
            new android.support.v7.app.AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("身份证读取错误,请重新扫码")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ReadCardScanActivity.finishInstance();
                            finish();
                        }
                    }).show();
            // Runs right after the dialog is shown, not when its button is pressed.
            ReadCardScanActivity.setReadResult(false);
            return;
        }


        // Both name and ID number are required; either one empty counts as a failed read.
        if (TextUtils.isEmpty(cardInfo.xingming) || TextUtils.isEmpty(cardInfo.idCode)) {
            ToastUtils.showToast(ReadCardInfoShowActivity.this, "身份证读取错误,请重新读", "");
            // finish() does not end this method, so the return below is what stops the views from
            // being filled.
            finish();
            ReadCardScanActivity.setReadResult(false);
            return;
        }

        ReadCardScanActivity.setReadResult(true);
        MiscUtils.logLong("身份证信息tostring", cardInfo.toString());
        // Stores the decoded raw text, not the parsed object.
        AppSettings.getInstance().putString(AppConstants.cardInfoKey, cardText);

        nameText.setText(cardInfo.xingming);

        sexText.setText(cardInfo.xingbienm);
        ethnicText.setText(cardInfo.nationName);
        birthdayText.setText(cardInfo.birthday);
        addressText.setText(cardInfo.address);
        numberText.setText(cardInfo.idCode);
        // SetPasswordActivity later reads identity and name from these keys for its request and
        // its Register2Activity bundle.
        AppSettings.getInstance().putString("identity", cardInfo.idCode);
        AppSettings.getInstance().putString("name", cardInfo.xingming);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_ok:

                // HtActivity is opened only after AppUtils reports the permissions granted.
                // requestPermissions() is called after the listener is registered.
                AppUtils.getInstance(activity, new AppUtils.OnReadyListener() {
                    @Override
                    public void onGranted() {
                        openActivityWithExtra(HtActivity.class, "HtType_wz_register");
                    }
                });
                AppUtils.requestPermissions();
        }
    }

    /**
     * Forwards only the request code and grant results, so that AppUtils can decide whether to
     * call the onGranted listener registered on OK.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; the scan activity is then closed as well, matching the
        // title back button.
        super.onBackPressed();
        ReadCardScanActivity.finishInstance();

    }
}
