/*
 * Opens the scan-info screen, checks that its title and confirm label are among the shown texts,
 * and checks that the submit button finishes it.
 */
package com.fenvero.gnsmrz.activity;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Test
    public void showsScanInfoAndConfirmCloses() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        List<String> texts = TestSupport.visibleTexts(scan.getWindow().getDecorView());
        // The collected texts serve as the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), texts.contains("扫码信息") && texts.contains("确定"));
        scan.findViewById(R.id.submit).performClick();
        assertTrue(scan.isFinishing());
    }
}
