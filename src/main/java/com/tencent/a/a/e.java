/*
 * Log sink that drops levels 1, 2, 4, 8 and any unlisted value, and writes only levels 16 and 32
 * through Log.e, where 32 falls out of the switch.
 */
package com.tencent.a.a;

import android.util.Log;

public final class e extends i {

	public static final e a = new e();
	@Override
	protected final void a(int level, Thread thread, long millis, String tag, String msg, Throwable tr) {
		switch (level)
		{
		case 1:
		case 2:
		default:
			return;
		case 4:
			return;
		case 8:
			return;
		case 16:
			Log.e(tag, msg, tr);
			return;
		case 32:

		}
		Log.e(tag, msg, tr);
	}
}
