/*
 * One list entry parsed from a server reply, and also the base of ArticleContentDao; every field
 * has a getter and setter. Adapters read the title, comment, createtime and indexpic fields, and a
 * tap passes key on to the next page.
 */
package com.bradania.app.fragment.bean;

/** 列表中的一条（文章、组图、视频、活动） */
public class ArticleListDao {
	/**
	 * Server identifier of the entry; VideoFragment sends it to the play page as "key".
	 */
	private String key;
	private String title;
	private String author;
	private String createtime;
	private String click;
	private String source;
	private String desc;
	private String indexpic;
	private String videopath;
	/**
	 * Comment count as text, shown after "评论 " by ImgAdapter.
	 */
	private String comment;
	private String template;
	/**
	 * ImgAdapter shows the video mark only when this equals "video".
	 */
	private String info_class;
	/**
	 * A Boolean object, so it may be null; ImgAdapter greys the title only when it is true.
	 */
	private Boolean isRead;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIndexpic() {
		return indexpic;
	}

	public void setIndexpic(String indexpic) {
		this.indexpic = indexpic;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getInfo_class() {
		return info_class;
	}

	public void setInfo_class(String info_class) {
		this.info_class = info_class;
	}

	public Boolean getIsRead() {
		return isRead;
	}

	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
}
