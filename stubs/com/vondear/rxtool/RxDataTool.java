// Stand-in for com.vondear.rxtool.RxDataTool: text checks and masking.
package com.vondear.rxtool;

public class RxDataTool {
    /** Whether the text is non-empty and made of digits only. */
    public static boolean isNumber(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** Masks the middle four digits of an 11-digit phone number, e.g. 138****5678. */
    public static String hideMobilePhone4(String phone) {
        if (phone == null || phone.length() != 11) {
            return "手机号码不正确";
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
