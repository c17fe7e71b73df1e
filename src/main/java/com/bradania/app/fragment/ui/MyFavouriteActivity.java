package com.bradania.app.fragment.ui;

import android.os.Bundle;

import com.bradania.app.HandApplication;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ActivityUtils;

/**
 * 我的收藏：一行按 info_class 打开，同搜索结果
 */
public class MyFavouriteActivity extends ItemListActivity {

	@Override
	protected String titleText() {
		return "我的收藏";
	}

	@Override
	protected String path() {
		return "/user/collect?user_openid=" + HandApplication.user.getOpenid();
	}

	@Override
	protected void open(ArticleListDao item) {
		Bundle bundle = new Bundle();
		bundle.putString("key", item.getKey());
		if ("article".equals(item.getInfo_class())) {
			bundle.putString("content_api", "/article/content");
			ActivityUtils.to(this, NewsArticleActivity.class, bundle);
		} else if ("images".equals(item.getInfo_class())) {
			bundle.putString("content_api", "/images/content");
			ActivityUtils.to(this, ImageInfoActivity.class, bundle);
		} else if ("video".equals(item.getInfo_class())) {
			bundle.putString("content_api", "/video/content");
			ActivityUtils.to(this, VideoPlayActivity.class, bundle);
		} else if ("activity".equals(item.getInfo_class())) {
			bundle.putString("activityId", item.getKey());
			ActivityUtils.to(this, RegDetailActivity.class, bundle);
		}
	}
}
