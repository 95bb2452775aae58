/*
 * Checks two helpers: PNG encoding that yields bytes only for a live bitmap, and an error-message
 * lookup that also toasts its text.
 */
package com.fenvero.gnsmrz.ht;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HtUtilsTest {
    @Test
    public void pngBytesOfLiveBitmapsOnly() {
        Bitmap bitmap = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        byte[] png = BitmapUtils.toPngBytes(bitmap);
        // Decoding the bytes back to width 5 shows a real PNG round trip. After recycle, and for
        // null, the helper returns null instead.
        assertEquals(5, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        bitmap.recycle();
        assertNull(BitmapUtils.toPngBytes(bitmap));
        assertNull(BitmapUtils.toPngBytes(null));
    }

    @Test
    public void errorMessageIsToastedAndReturned() {
        Application app = RuntimeEnvironment.getApplication();
        // The same text must be both returned and toasted.
        assertEquals("检测超时，请重试", ErrorMessages.getErrorMessage(app, 9));
        assertEquals("检测超时，请重试", ShadowToast.getTextOfLatestToast());
    }
}
