/*
 * Lists the votes from the vote2 plugin's list endpoint; tapping a row opens VoteDetailNewActivity
 * with the row's key as voteId, its title as title and its index picture as pic.
 */
package com.bradania.app.fragment.ui;

import android.os.Bundle;

import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ActivityUtils;

/**
 * 投票列表：一行打开 VoteDetailNewActivity（voteId、title、pic）
 */
public class VoteActivity extends ItemListActivity {

	@Override
	protected String titleText() {
		return "投票";
	}

	@Override
	protected String path() {
		return "/plugin/vote2-api/list";
	}

	@Override
	protected void open(ArticleListDao vote) {
		Bundle bundle = new Bundle();
		bundle.putString("voteId", vote.getKey());
		bundle.putString("title", vote.getTitle());
		bundle.putString("pic", vote.getIndexpic());
		ActivityUtils.to(this, VoteDetailNewActivity.class, bundle);
	}
}
