/*
 * Blank test used across the utilities; for example, ShareUtils treats params of "  " as absent.
 */
package com.bradania.app.utils;

public class StringUtil {

	/** null 或只含空白 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
