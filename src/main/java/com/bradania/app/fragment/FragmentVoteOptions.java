/*
 * List of vote contestants built from the JSON passed in the votekey argument, each row showing a
 * title and a vote count. The row order comes from the options hook, which subclasses override. A
 * tap opens VoteInformationActivity with the chosen item's fields.
 */
package com.bradania.app.fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bradania.app.fragment.bean.VoteDetailsDao;
import com.bradania.app.fragment.ui.VoteInformationActivity;
import com.bradania.app.utils.ActivityUtils;
import com.google.gson.Gson;

/**
 * 投票选手列表；参数 votekey 为投票内容（vote2-api content 的回复）
 */
public class FragmentVoteOptions extends ListFragment {

	private VoteDetailsDao voVote;
	private List<VoteDetailsDao.Items> options;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Gson gives null for a null argument, and the next line turns that into an empty list.
		voVote = new Gson().fromJson(getArguments().getString("votekey"), VoteDetailsDao.class);
		// 投票内容未取得（请求未返回或失败）或没有选项时列表为空
		options = voVote == null || voVote.getItems() == null ? new ArrayList<VoteDetailsDao.Items>() : options(voVote.getItems());
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// One map per item, using the "title" and "count" keys that the adapter below binds to
		// text1 and text2.
		for (VoteDetailsDao.Items item : options) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", item.getTitle());
			row.put("count", "票数：" + item.getCount());
			rows.add(row);
		}
		setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, new String[] {
				"title", "count" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/** 显示的顺序 */
	protected List<VoteDetailsDao.Items> options(List<VoteDetailsDao.Items> items) {
		return items;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes options, the displayed order, not the server's order.
		VoteDetailsDao.Items item = options.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("votetitle", item.getTitle());
		bundle.putString("votedetail", item.getContent());
		bundle.putInt("votecount", item.getCount());
		// indexOf searches the server's order, so the shown number stays the original one on a
		// reordered list: an item third from the server but first on the ranking gets "3".
		bundle.putString("votenum", (voVote.getItems().indexOf(item) + 1) + "");
		bundle.putString("voteimg", item.getIndexpic());
		bundle.putString("isvoted", voVote.getIsvote());
		// Taken from the hosting activity's intent, not from this fragment's arguments.
		bundle.putString("votekey", getActivity().getIntent().getStringExtra("voteId"));
		bundle.putString("itemkey", item.getItemkey());
		ActivityUtils.to(getActivity(), VoteInformationActivity.class, bundle);
	}
}
