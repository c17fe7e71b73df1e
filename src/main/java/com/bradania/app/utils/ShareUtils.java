/*
 * Shares a title and a link through the system chooser as plain text. The link is built from the
 * server base and a content key. initShareSdk does nothing.
 */
package com.bradania.app.utils;

import android.content.Context;
import android.content.Intent;

import com.bradania.app.Const;

/** 分享：使用系统的分享选择框 */
public class ShareUtils {

	public static void initShareSdk(Context context) {
	}

	public static void shareSdk(Context context, String title, String imageUrl, String key, String params) {
		// For example, key "a1" with params "type=2" gives HTTP_HEAD + "/share?key=a1&type=2";
		// blank params add no "&" part.
		String link = Const.HTTP_HEAD + "/share?key=" + key + (StringUtil.isEmpty(params) ? "" : "&" + params);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title + " " + link);
		context.startActivity(Intent.createChooser(send, "分享"));
	}
}
