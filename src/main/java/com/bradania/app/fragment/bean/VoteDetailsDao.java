/*
 * Vote reply used by the contestant and ranking lists: title, description, whether the user has
 * voted, and the items.
 */
package com.bradania.app.fragment.bean;

import java.util.List;

/** 投票（vote2-api）；isvote 为 "1" 表示当前用户已投 */
public class VoteDetailsDao {
	private String title;
	private String content;
	private String isvote;
	private List<Items> items;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getIsvote() {
		return isvote;
	}

	public List<Items> getItems() {
		return items;
	}

	/**
	 * One contestant; FragmentVoteOptions passes its fields to VoteInformationActivity, and its
	 * server position plus one becomes the shown number.
	 */
	public static class Items {
		private String itemkey;
		private String title;
		private String content;
		private String indexpic;
		private int count;

		public String getItemkey() {
			return itemkey;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getIndexpic() {
			return indexpic;
		}

		public int getCount() {
			return count;
		}
	}
}
