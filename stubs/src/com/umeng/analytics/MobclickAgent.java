// Plain stand-in for the Umeng analytics service (com.umeng.analytics), which is not rebuilt here:
// it records nothing and sends nothing.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
