// Stand-in for the printer type of the vendored Tencent logger (com.tencent.a.a): h.a is the default instance that i keeps.
package com.tencent.a.a;

public class h {
    public static final h a = new h();
}
