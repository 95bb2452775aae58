/*
 * Creates the shared AppSettings storage when the process starts, before any activity reads it.
 */
package com.fenvero.gnsmrz;

import android.app.Application;

import com.fenvero.gnsmrz.LockView.util.AppSettings;

/**
 * 应用入口：启动时准备好存储（AppSettings）
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
    }
}
