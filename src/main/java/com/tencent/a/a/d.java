/*
 * Small helpers: b pairs a file with two longs and prints them as path, c / b; a tests bit flags.
 */
package com.tencent.a.a;

import java.io.File;

public final class d {
	public static final class b {
		File a;
		long b;
		long c;

		@Override
		public final String toString() {
			return String.format("[%s : %d / %d]", new Object[]{this.a.getAbsolutePath(), Long.valueOf(this.c), Long.valueOf(this.b)});
		}
	}
	public static final class a {
		// i 是否包含 i2 的全部标志位
		public static final boolean a(int i, int i2) {
            return (i2 & i) == i2;
        }
	}

}
