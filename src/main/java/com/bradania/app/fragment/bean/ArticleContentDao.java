/*
 * Content-page reply holding everything in a list entry, plus the body, comment permission,
 * collect flag, a count and timing fields.
 */
package com.bradania.app.fragment.bean;

/** 内容页：列表字段加正文；state 只在出错的回复中有值；starttime/endtime 为秒 */
public class ArticleContentDao extends ArticleListDao {
	private String content;
	private String allow_comment;
	private int iscollect;
	/**
	 * An Integer, unlike the other numbers, so a reply without state leaves it null and can be
	 * told apart from an error reply.
	 */
	private Integer state;
	private int count;
	private long starttime;
	private long endtime;
	private int iscomplete;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAllow_comment() {
		return allow_comment;
	}

	public int getIscollect() {
		return iscollect;
	}

	public Integer getState() {
		return state;
	}

	public int getCount() {
		return count;
	}

	public long getStarttime() {
		return starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public int getIscomplete() {
		return iscomplete;
	}
}
