/*
 * Inflates its layout and does nothing more: it registers no listeners and keeps no state.
 */
package com.fenvero.gnsmrz.loginV3.TriggerRegister;

import android.os.Bundle;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.activity.BaseActivity;

public class setpwdtriggerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwdtrigger);
    }
}
