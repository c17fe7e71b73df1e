/*
 * Photo gallery reply: key, title, class, collect flag, comment count and the ordered pictures.
 */
package com.bradania.app.fragment.bean;

import java.util.List;

/** 组图内容 */
public class ImageContentDao {
	private String key;
	private String title;
	private String info_class;
	private int iscollect;
	private String comment;
	private List<Gallery> gallery;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo_class() {
		return info_class;
	}

	public int getIscollect() {
		return iscollect;
	}

	public String getComment() {
		return comment;
	}

	public List<Gallery> getGallery() {
		return gallery;
	}

	/**
	 * One picture: an image address and its caption text.
	 */
	public static class Gallery {
		private String url;
		private String text;

		public String getUrl() {
			return url;
		}

		public String getText() {
			return text;
		}
	}
}
