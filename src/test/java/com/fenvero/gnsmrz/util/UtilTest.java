/*
 * Robolectric checks for small helpers: block-wise RSA encryption, masking the middle of an ID
 * number, loading a bitmap from a URL, Glide's object pools, and a level-masked logger. Each check
 * stands alone and shares no state with the others.
 */
package com.fenvero.gnsmrz.util;

import android.graphics.Bitmap;
import android.support.v4.util.Pools;
import android.util.Log;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;
import com.fenvero.gnsmrz.AppUpdate.AppUpdaterTest;
import com.fenvero.gnsmrz.ht.BitmapUtils;
import com.tencent.a.a.e;
import com.tencent.a.a.h;
import com.tencent.a.a.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void rsaEncryptsBlockWise() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // With a 2048-bit key, PKCS#1 padding leaves 256 - 11 = 245 plaintext bytes per block; the
        // 1200 UTF-8 bytes (3 per character) need five blocks, so 5 * 256 bytes come out.
        String text = new String(new char[200]).replace("\0", "网证"); // 1200 bytes: 4 full blocks and 220
        byte[] sealed = Base64Util.decode(RsaEncryptor.rsaEncrypt(Base64Util.encode(keys.getPublic().getEncoded()), text));
        assertEquals(5 * 256, sealed.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Blocks are decrypted one at a time and the bytes joined before decoding, so a character
        // split across two blocks still decodes.
        for (int offset = 0; offset < sealed.length; offset += 256) {
            plain.write(cipher.doFinal(sealed, offset, 256));
        }
        assertEquals(text, plain.toString("UTF-8"));
        // The built-in key turns one character into a single 256-byte block, i.e. it is a 2048-bit
        // key.
        assertEquals(256, Base64Util.decode(RsaEncryptor.rsaEncrypt(RsaEncryptor.rsaPublicKey, "a")).length);
        // A key string that does not parse as a key gives null rather than an exception.
        assertNull(RsaEncryptor.rsaEncrypt("bm90IGEga2V5", text));
    }

    @Test
    public void maskMiddleAndLoadBitmap() throws Exception {
        // For 18 characters, the first and last four stay and the middle ten become '*'.
        assertEquals("3201**********1234", MiscUtils.maskMiddle("320102199001011234"));
        // A 7-character input gives an empty string instead of a masked one.
        assertEquals("", MiscUtils.maskMiddle("1234567"));
        byte[] png = BitmapUtils.toPngBytes(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));
        // AppUpdaterTest.serve hands back a URL for the PNG bytes; the decoded size must match the
        // 3x2 source.
        Bitmap loaded = MiscUtils.loadBitmap(AppUpdaterTest.serve(png));
        assertEquals(3, loaded.getWidth());
        assertEquals(2, loaded.getHeight());
        // A file that is not there gives null.
        assertNull(MiscUtils.loadBitmap("file:///nothing.png"));
    }

    static final class Item implements FactoryPools.Poolable {
        final StateVerifier state = StateVerifier.newInstance();

        @Override
        public StateVerifier getStateHolder() {
            return state;
        }
    }

    @Test
    public void glidePools() {
        Pools.Pool<Item> pool = FactoryPools.create(Item::new);
        Item item = pool.acquire();
        item.state.throwIfReleased();
        // Release marks the item's StateVerifier as recycled, so throwIfReleased now throws;
        // acquiring it again returns the same object and clears that mark.
        pool.release(item);
        try {
            item.state.throwIfReleased();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertSame(item, pool.acquire());
        item.state.throwIfReleased();

        Pools.Pool<List<String>> lists = FactoryPools.listPool();
        List<String> list = lists.acquire();
        list.add("x");
        lists.release(list);
        // The list pool hands back the same list, emptied on release.
        assertSame(list, lists.acquire());
        assertTrue(list.isEmpty());
    }

    @Test
    public void tencentLoggerPassesMaskedLevels() {
        List<Integer> passed = new ArrayList<>();
        // Mask 4 | 16 = 20. The expected list shows a level passes only when all its bits lie in
        // the mask: 20 passes, while 24 (8 + 16) is dropped because 8 is outside 20.
        i logger = new i(4 | 16, h.a) {
            @Override
            protected void a(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
                passed.add(level);
            }
        };
        for (int level : new int[]{1, 2, 4, 8, 16, 32, 20, 24}) {
            logger.b(level, null, 0, "t", "m", null);
            // Of these levels, only 16 and 32 are expected in the Android log under this tag, each
            // at ERROR.
            e.a.b(level, Thread.currentThread(), 0, "tencent", "m" + level, null);
        }
        assertEquals(Arrays.asList(4, 16, 20), passed);
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tencent")) {
            assertEquals(Log.ERROR, item.type);
            errors.add(item.msg);
        }
        assertEquals(Arrays.asList("m16", "m32"), errors);
    }
}
