/*
 * Shows the scan-information layout inside the shared title frame and closes the screen when its
 * submit button is tapped.
 */
package com.fenvero.gnsmrz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenvero.gnsmrz.R;

public class ScanActivity extends BaseActivity implements View.OnClickListener {
	private Button submitButton;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must come after super.onCreate, because the int overload adds this layout into
		// rootLayout, which super.onCreate looks up.
		setContentView(R.layout.activity_scan);
		this.submitButton = (Button) findViewById(R.id.submit);
		this.submitButton.setText("确定");
		this.submitButton.setOnClickListener(this);
		this.titleText.setText("扫码信息");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit:
				finish();
				break;
			default:
				break;
		}
	}
}
