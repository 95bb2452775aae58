/*
 * Base logger that filters before printing: b forwards to the subclass hook a only while enabled
 * and when every bit of level is set in levelMask. With mask 48, level 16 passes while level 4 is
 * dropped.
 */
package com.tencent.a.a;

public abstract class i {
    private volatile int levelMask = c.a;
    private volatile boolean enabled = true;
    h b = h.a;

    protected abstract void a(int i, Thread thread, long j, String str, String str2, Throwable th);

    public i() {
        this(c.a, h.a);
    }

    public i(int level, h printer) {
        this.levelMask = level;
        this.enabled = true;
        this.b = printer;
    }

    public final void b(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
        if (this.enabled && d.a.a(this.levelMask, level)) {
            a(level, thread, millis, tag, msg, tr);
        }
    }
}
