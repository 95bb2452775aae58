package com.fenvero.gnsmrz;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.gnsmrz.api.ApiUrls;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.server.BackendServer;
import stub.server.RegisterServer;

/** Starts the two stand-in servers once, points ApiUrls at them, and waits for callbacks on the main looper. */
public final class TestSupport {
    private static BackendServer backend;
    private static RegisterServer registerServer;

    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0, 19);
            BackendServer.pointApiUrlsAt(backend.baseUrl());
        }
        return backend;
    }

    /** The registration socket stand-in on SocketClient's port 8060 (ApiUrls.serverIp points at 127.0.0.1). */
    public static synchronized void registerServer() throws Exception {
        backend();
        if (registerServer == null) {
            registerServer = RegisterServer.start(8060);
        }
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive from its own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /**
     * Clicks with ApiUrls' urlField at a path the backend answers with a bare success (code 0, no data), then
     * waits for the parse failure that the callback tagged tag shows.
     */
    public static void bareSuccess(String urlField, Runnable click, String tag) throws Exception {
        Field field = ApiUrls.class.getField(urlField);
        Object url = field.get(null);
        field.set(null, backend().baseUrl() + "/bare");
        try {
            click.run();
        } finally {
            field.set(null, url);
        }
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("[" + tag + "-数据解析失败]"));
    }

    /** The texts (or hints of empty fields) of the shown TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
