/*
 * Tests CardInfoParser.parseCardInfo: a JSON answer with Status "0" gives a CardInfo carrying
 * XINGMING and IDCode, while empty input, a nonzero Status with its Message, and text that is not
 * JSON each throw and leave a matching toast.
 */
package com.fenvero.gnsmrz.register_wzj;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CardInfoParserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String refused(String info) {
        try {
            CardInfoParser.parseCardInfo(app, info);
            // fail() throws AssertionError, which is an Error, so the catch below does not swallow
            // it when parsing wrongly succeeds.
            fail();
        } catch (Exception expected) {
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void parsesReadCardAndRefusesOthers() throws Exception {
        CardInfo card = CardInfoParser.parseCardInfo(app, "{\"Status\":\"0\",\"XINGMING\":\"张三\",\"IDCode\":\"320102199001011234\"}");
        assertEquals("张三", card.xingming);
        assertEquals("320102199001011234", card.idCode);

        assertEquals("没有拿到身份证信息！", refused(""));
        // A nonzero Status is reported by putting the answer's Message after a fixed prefix.
        assertEquals("[身份证读卡-错误信息]：读卡失败", refused("{\"Status\":\"1\",\"Message\":\"读卡失败\"}"));
        assertTrue(refused("不是json").startsWith("[身份证信息-解析异常]"));
    }
}
