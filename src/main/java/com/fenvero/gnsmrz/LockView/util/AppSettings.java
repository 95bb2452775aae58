/*
 * Holds one process-wide SharedPreferences file behind a static instance that init creates; every
 * getter and setter goes through it.
 */
package com.fenvero.gnsmrz.LockView.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App存储，保存在SharedPreferences中；由App.onCreate调用init准备好
 */
public final class AppSettings {

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static AppSettings instance;

    public final SharedPreferences preferences;

    private AppSettings(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppSettings(context.getApplicationContext());
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * 已存的值，未存时为null
     */
    public String get(String key) {
        // get and getString read the same way; either works for values written by put or
        // putString.
        return preferences.getString(key, null);
    }

    /**
     * 未存时为null
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * 未存时为false
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
