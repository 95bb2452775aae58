// Stand-in for the log-level constants of the vendored Tencent logger (com.tencent.a.a): c.a is the mask of all levels.
package com.tencent.a.a;

public final class c {
    /** Levels 1, 2, 4, 8, 16 and 32 together. */
    public static final int a = 1 | 2 | 4 | 8 | 16 | 32;
}
