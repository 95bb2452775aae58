/*
 * Wraps the context the download step uses to reach the system DownloadManager.
 */
package com.fenvero.gnsmrz.AppUpdate;

import android.content.Context;

/**
 * 下载器公共类
 */
public final class ContextHolder {

    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
