// Stand-in for com.gyf.barlibrary's OS check class g: tells Huawei EMUI 3.1 (b) and 3.0 (c) apart.
package com.gyf.barlibrary;

public class g {
    public static boolean b() {
        return emui().contains("EmotionUI_3.1");
    }

    public static boolean c() {
        return emui().contains("EmotionUI_3.0");
    }

    private static String emui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.build.version.emui", "");
        } catch (Exception e) {
            return "";
        }
    }
}
