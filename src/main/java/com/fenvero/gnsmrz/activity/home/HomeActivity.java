/*
 * A web-view screen from the rxui library, whose content is replaced by activity_home, with a
 * click handler registered on its tv text view.
 */
package com.fenvero.gnsmrz.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvero.gnsmrz.R;
import com.vondear.rxui.activity.ActivityWebView;

public class HomeActivity extends ActivityWebView implements View.OnClickListener {
	private TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.textView = (TextView) findViewById(R.id.tv);
        this.textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on tv is matched here, but no action is taken.
            case R.id.tv:
                break;

        }
    }
}
