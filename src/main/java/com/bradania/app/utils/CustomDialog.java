/*
 * Holds a Builder that is a plain AlertDialog.Builder subclass, adding only a constructor that
 * passes the context on.
 */
package com.bradania.app.utils;

import android.app.AlertDialog;
import android.content.Context;

/** 提示框 */
public class CustomDialog {

	public static class Builder extends AlertDialog.Builder {
		public Builder(Context context) {
			super(context);
		}
	}
}
