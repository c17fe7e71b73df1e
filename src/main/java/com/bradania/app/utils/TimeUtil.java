/*
 * Formats Unix seconds as date-and-minute text, multiplying by 1000 for Date and using the
 * device's default time zone.
 */
package com.bradania.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** 秒 → "yyyy-MM-dd HH:mm" */
	public static String getContentTime2(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}
}
