/*
 * Plain holder for a list row kept for offline reading, with a getter and setter per field. It
 * carries the display fields of ArticleListDao plus where the row was shown: the home type,
 * column, info class and page number.
 */
package com.bradania.app.db;

/** 离线缓存的列表项 */
public class ArticleListDB {
	/**
	 * Local int id, separate from the server's string key.
	 */
	private int id;
	private String title;
	private String author;
	private String createtime;
	private String click;
	private String source;
	private String desc;
	private String key;
	private String indexpic;
	private String videopath;
	private String comment;
	private String template;
	/**
	 * Which home list the row came from, stored as a string.
	 */
	private String homeType;
	/**
	 * Column the row was listed under.
	 */
	private String columnId;
	/**
	 * Same value as ArticleListDao's info_class, which ImgAdapter compares with "video".
	 */
	private String info_class;
	/**
	 * Page number of the list the row was loaded on.
	 */
	private int page;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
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

	public String getHomeType() {
		return homeType;
	}

	public void setHomeType(String homeType) {
		this.homeType = homeType;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public String getInfo_class() {
		return info_class;
	}

	public void setInfo_class(String info_class) {
		this.info_class = info_class;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
