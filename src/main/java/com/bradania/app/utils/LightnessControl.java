/*
 * Sets the brightness of one activity's window, leaving the system setting untouched.
 */
package com.bradania.app.utils;

import android.app.Activity;
import android.view.WindowManager;

public class LightnessControl {

	/** 窗口亮度 0-255，小于 0 跟随系统 */
	public static void SetLightness(Activity act, int value) {
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Maps 0..255 to 0..1, so 128 gives about 0.5.
		lp.screenBrightness = value < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : value / 255f;
		act.getWindow().setAttributes(lp);
	}
}
