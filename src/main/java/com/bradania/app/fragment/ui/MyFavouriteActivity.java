/*
 * Lists the logged-in user's saved items from the collect endpoint on ItemListActivity's shared
 * screen; a tapped row goes to ActivityUtils.toItem, which picks the detail screen from the item's
 * info_class.
 */
package com.bradania.app.fragment.ui;

import com.bradania.app.HandApplication;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ActivityUtils;

/**
 * 我的收藏：一行按 info_class 打开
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
		ActivityUtils.toItem(this, item);
	}
}
