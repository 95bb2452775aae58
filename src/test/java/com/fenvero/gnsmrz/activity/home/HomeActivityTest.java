/*
 * Checks that the home screen inflates its layout and shows the app name in the view tv.
 */
package com.fenvero.gnsmrz.activity.home;

import android.widget.TextView;

import com.fenvero.gnsmrz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void showsItsLayout() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView tv = (TextView) home.findViewById(R.id.tv);
        assertEquals(home.getString(R.string.app_name), tv.getText().toString());
        // isShown needs the view and all its ancestors visible, so it also proves the layout sits
        // in the window.
        assertEquals(true, tv.isShown());
    }
}
