/*
 * Lists up to 50 activities, the first page of the activity plugin's list, on ItemListActivity's
 * shared screen; tapping a row opens RegDetailActivity with the row's key passed as activityId.
 */
package com.bradania.app.fragment.ui;

import android.os.Bundle;

import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ActivityUtils;

/**
 * 活动报名列表：一行打开 RegDetailActivity（activityId）
 */
public class RegActivity extends ItemListActivity {

	@Override
	protected String titleText() {
		return "活动报名";
	}

	@Override
	protected String path() {
		return "/plugin/activity-api/list?page=1&pagesize=50";
	}

	@Override
	protected void open(ArticleListDao item) {
		Bundle bundle = new Bundle();
		bundle.putString("activityId", item.getKey());
		ActivityUtils.to(this, RegDetailActivity.class, bundle);
	}
}
