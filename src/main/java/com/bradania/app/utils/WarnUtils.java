/*
 * Shows short toasts from any thread by posting them to a handler on the main looper; a null
 * context is ignored.
 */
package com.bradania.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 提示，也可从工作线程调用 */
public class WarnUtils {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void toast(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The toast is built inside run, on the main thread, because Toast needs a looper
				// thread.
				Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void toast(Context context, int resId) {
		if (context != null) {
			// Resolves the string on the calling thread, then goes through the posting overload.
			toast(context, context.getString(resId));
		}
	}
}
