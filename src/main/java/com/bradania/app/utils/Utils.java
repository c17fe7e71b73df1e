/*
 * Checks that an entire string is an http or https address containing no whitespace, in either
 * letter case.
 */
package com.bradania.app.utils;

import java.util.regex.Pattern;

public class Utils {

	private static final Pattern URL = Pattern.compile("^https?://\\S+$", Pattern.CASE_INSENSITIVE);

	/** 是否 http(s) 地址 */
	public static boolean patternUrl(String url) {
		return url != null && URL.matcher(url).matches();
	}
}
