/*
 * Vote reply from the first vote API: title, description, creation time and items.
 */
package com.bradania.app.fragment.bean;

import java.util.List;

/** 投票（vote-api） */
public class VoteDetailDao {
	private String title;
	private String content;
	private String createtime;
	private List<Items> items;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public List<Items> getItems() {
		return items;
	}

	/**
	 * Items here hold only a key, a title and a count, with no description or picture, unlike
	 * VoteDetailsDao.Items.
	 */
	public static class Items {
		private String itemkey;
		private String title;
		private int count;

		public String getItemkey() {
			return itemkey;
		}

		public String getTitle() {
			return title;
		}

		public int getCount() {
			return count;
		}
	}
}
