/*
 * Lists the logged-in user's comments, with each row showing the commented item's title above the
 * comment text. It reuses ItemListActivity's request but replaces onLoaded: the reply is read as a
 * list of string maps, a SimpleAdapter takes the place of NewsAdapter, and the row click listener
 * is removed. path reads HandApplication.user directly, so a user must be set before this screen
 * opens.
 */
package com.bradania.app.fragment.ui;

import java.util.List;
import java.util.Map;

import android.widget.SimpleAdapter;

import com.bradania.app.HandApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * 我的评论：每条评论及所评内容的标题
 */
public class MyCommentActivity extends ItemListActivity {

	@Override
	protected String titleText() {
		return "我的评论";
	}

	@Override
	protected String path() {
		return "/comment/my?user_openid=" + HandApplication.user.getOpenid();
	}

	@Override
	protected void onLoaded(String json) {
		List<Map<String, String>> comments = new Gson().fromJson(json, new TypeToken<List<Map<String, String>>>() {
		}.getType());
		listView.setOnItemClickListener(null);
		listView.setAdapter(new SimpleAdapter(this, comments, android.R.layout.simple_list_item_2, new String[] {
				"title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
