/*
 * Plain holder for an article kept for offline reading, with a getter and setter per field. It
 * carries the same summary fields as a list row, plus the article body and the column the article
 * belongs to.
 */
package com.bradania.app.db;

/** 离线缓存的文章 */
public class ArticleContentDB {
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
	/**
	 * Whole body of the article, which the list-row holder does not carry.
	 */
	private String content;
	private String comment;
	/**
	 * Column the article was saved under, kept as a string.
	 */
	private String columnId;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getColumnId() {
		return columnId;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
}
