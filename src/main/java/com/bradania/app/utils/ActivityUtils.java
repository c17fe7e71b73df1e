/*
 * Starts the app's screens. to builds an explicit intent, copies any bundle into its extras, and
 * adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as the platform needs to start
 * an activity from such a context. toItem maps a list item to its detail screen by info_class,
 * passing the key, the title and the content endpoint that screen queries.
 */
package com.bradania.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bradania.app.HandApplication;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.ui.ImageInfoActivity;
import com.bradania.app.fragment.ui.LoginActivity;
import com.bradania.app.fragment.ui.NewsArticleActivity;
import com.bradania.app.fragment.ui.RegDetailActivity;
import com.bradania.app.fragment.ui.VideoPlayActivity;

public class ActivityUtils {

	public static void to(Context context, Class<?> cls) {
		to(context, cls, null);
	}

	public static void to(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 按 info_class 打开一条内容：组图、视频、活动，其余按文章 */
	public static void toItem(Context context, ArticleListDao item) {
		// Key and title reach every content screen below; the login branch opens without them.
		Bundle bundle = new Bundle();
		bundle.putString("key", item.getKey());
		bundle.putString("title", item.getTitle());
		// For example, "images" opens ImageInfoActivity with /images/content, "video" opens
		// VideoPlayActivity with /video/content, and a null or unknown class falls to the article
		// branch.
		if ("images".equals(item.getInfo_class())) {
			bundle.putString("content_api", "/images/content");
			to(context, ImageInfoActivity.class, bundle);
		} else if ("video".equals(item.getInfo_class())) {
			bundle.putString("content_api", "/video/content");
			to(context, VideoPlayActivity.class, bundle);
		} else if ("activity".equals(item.getInfo_class())) {
			// 报名需要登录
			if (HandApplication.user == null || HandApplication.user.getOpenid() == null || "".equals(HandApplication.user.getOpenid())) {
				// Opens login and shows a warning, and nothing else is opened; after logging in,
				// the user has to tap the item again.
				to(context, LoginActivity.class);
				WarnUtils.toast(context, "请先登录!");
				return;
			}
			bundle.putString("activityId", item.getKey());
			to(context, RegDetailActivity.class, bundle);
		} else {
			bundle.putString("content_api", "/article/content");
			to(context, NewsArticleActivity.class, bundle);
		}
	}
}
