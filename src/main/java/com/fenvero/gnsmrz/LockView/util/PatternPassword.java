/*
 * Reads and writes the pattern string under one preferences key through AppSettings.
 */
package com.fenvero.gnsmrz.LockView.util;

/**
 * 手势密码，按顺序连接的点号（如"0148"），存在AppSettings中
 */
public final class PatternPassword {

    private static final String KEY = "LockView_pattern";

    /**
     * 未设置时为空字符串
     */
    public static String getPattern() {
        String pattern = AppSettings.getInstance().getString(KEY);
        // Returning an empty string spares callers a null check.
        return pattern == null ? "" : pattern;
    }

    public static void setPattern(String pattern) {
        AppSettings.getInstance().putString(KEY, pattern);
    }
}
