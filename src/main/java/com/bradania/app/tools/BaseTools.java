/*
 * Returns the display's width in pixels, read from the activity's resources.
 */
package com.bradania.app.tools;

import android.app.Activity;

public class BaseTools {

	/** 屏幕宽度（px） */
	public static int getWindowsWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
