/*
 * Gives every screen built on it a shared frame: a title bar with back button, title and
 * right-side controls, with the subclass layout placed inside it. onCreate inflates the frame,
 * looks up its views, styles the status bar, locks portrait and registers a broadcast receiver
 * that closes the screen; onDestroy undoes the receiver and the bar setup. Subclasses call
 * setContentView with a layout id after super.onCreate, and that is where their layout is inserted
 * and the title-bar listeners are wired. Helpers cover starting other screens, a spinner dialog
 * with a timeout hook, and fixing the font scale.
 */
package com.fenvero.gnsmrz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.util.MiscUtils;

import java.io.Serializable;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener{
    public TextView titleText;
    protected TextView rightText;

    public ImageButton backButton;
    protected ImageButton rightButton;

    protected RelativeLayout titleBar;

    /**
     * Vertical container from activity_base that holds the title bar and, after setContentView,
     * the subclass layout.
     */
    private LinearLayout rootLayout;

    private ProgressDialog progressDialog;
    public Activity activity;
    protected ImmersionBar immersionBar;
    private View baseView;

    /**
     * Finishes this activity on "com.fenvero.gnsmrz.killAll", so one broadcast closes every open
     * screen built on this class.
     */
    private final class ExitReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    private ExitReceiver exitReceiver;
    /**
     * Runs from setContentView(int). Back finishes the screen and the right text calls
     * onRightClick, which subclasses override.
     */
    public void initClickListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                BaseActivity.this.onRightClick();
            }
        });
    }

    public final void openActivity(Class activityClass) {
        Intent i = new Intent(this, activityClass);
        startActivity(i);
    }

    protected final void openActivityForResult(Class activityClass, int code) {
        startActivityForResult(new Intent(this, activityClass), code);
    }

    /**
     * The extra is stored under the key "type" and cast to Serializable, so a non-serializable
     * object throws ClassCastException here.
     */
    public final void openActivityWithExtra(Class activityClass, Object extra) {
        Intent i = new Intent(this, activityClass).putExtra("type", (Serializable) extra);
        startActivity(i);
    }

    /**
     * The dialog is created lazily and reused while it exists. Once dismissProgress clears it, the
     * next call builds a new one.
     */
    public final void showProgress(String title) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // A 200000 ms (200 s) timer is posted only when a dialog is created. If a dialog is still
        // showing when it fires, that dialog is dismissed and onProgressTimeout is called.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(dismissProgress()){
                    onProgressTimeout();
                }
            }
        }, 200000);
        }
        progressDialog.setMessage(title);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void onRightClick() {

    }


    protected void onProgressTimeout(){

    }

    /**
     * Returns true only when a dialog was actually showing. The field is cleared so the next
     * showProgress starts over with a fresh dialog and timer.
     */
    public final Boolean dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
            return true;
        }
        return false;
    }

    /**
     * Pins fontScale to 1 so the system font-size setting does not resize this app's text.
     */
    public Resources getResources() {
        Resources res=super.getResources();
        Configuration conf=res.getConfiguration();
        DisplayMetrics dm=res.getDisplayMetrics();
        if(res!=null&&conf.fontScale!=1f){
            conf.fontScale=1f;
            // On API 17 and later, resources come from a context built with the altered
            // configuration, and scaledDensity is reset to density × 1. Older versions update the
            // existing resources in place.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
                Resources resources=createConfigurationContext(conf).getResources();
                dm.scaledDensity=dm.density*conf.fontScale;
                return resources;
            }else{
                res.updateConfiguration(conf,dm);
            }
        }
        return res;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiscUtils.logLong("BaseActivity-this", this.getClass().getName() + ":" + this.toString());
        // setContentView(View) is not the overridden int version, so the frame is installed
        // without the insertion logic below.
        baseView = getLayoutInflater().inflate(R.layout.activity_base, null);
        setContentView(baseView);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.rootLayout = (LinearLayout) this.baseView.findViewById(R.id.ll_activity_base);
        this.titleBar = (RelativeLayout) this.baseView.findViewById(R.id.rl_public_title);
        this.backButton = (ImageButton) this.baseView.findViewById(R.id.Back);
        this.titleText = (TextView) this.baseView.findViewById(R.id.titleName);
        this.rightText = (TextView) this.baseView.findViewById(R.id.textRight);
        this.rightButton = (ImageButton) this.baseView.findViewById(R.id.Title_ImageButton_Right);
        immersionBar = ImmersionBar.with(this);
        // Dark status-bar icons on a white bar, with content laid out to fit below the system
        // bars.
        immersionBar.statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor(R.color.white).init();
        this.activity = this;
        // 注册销毁该Activity的广播
        this.exitReceiver = new ExitReceiver();
        // Any sender of this action closes every live instance, because each one registers its own
        // receiver.
        registerReceiver(this.exitReceiver, new IntentFilter("com.fenvero.gnsmrz.killAll"));

}
    protected void onDestroy() {
        super.onDestroy();
        if (this.exitReceiver != null) {
            unregisterReceiver(this.exitReceiver);
            this.exitReceiver = null;
        }

        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }

    @Override
    public void setContentView(final int layoutId) {
        // Passing activity_base itself does nothing, which keeps the frame from being nested in
        // itself.
        if (layoutId != R.layout.activity_base) {

            View view = this.getLayoutInflater().inflate(layoutId, null);

            // The width is then replaced with the screen width in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics dm = new DisplayMetrics();

            wm.getDefaultDisplay().getMetrics(dm);
            params.width = dm.widthPixels;

            view.setLayoutParams(params);
            // Index 1 places the page after the root's first child, the title bar, so it appears
            // below it.
            this.rootLayout.addView(view, 1);


            this.initClickListeners();
            // The root is installed as the content again, now with the page added, and only after
            // the listeners are attached.
            super.setContentView(this.rootLayout);

        }
    }
}
