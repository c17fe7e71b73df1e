/*
 * Wraps one ProgressDialog built with a fixed message, so a screen can show and dismiss the same
 * loading prompt repeatedly.
 */
package com.bradania.app.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** 加载提示 */
public class UtilProgressDialog {

	private final ProgressDialog dialog;

	public UtilProgressDialog(Context context, String message) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
	}

	public void showProgress() {
		dialog.show();
	}

	public void closeProgress() {
		dialog.dismiss();
	}
}
