/*
 * Home page reply, with slideshow entries in toplb and ordinary entries in list.
 */
package com.bradania.app.fragment.bean;

import java.util.ArrayList;
import java.util.List;

/** 首页聚合：toplb 幻灯，list 列表 */
public class HomeListDao {
	/**
	 * Starting as empty lists means a reply missing either field still gives a list rather than
	 * null.
	 */
	private List<ArticleListDao> toplb = new ArrayList<ArticleListDao>();
	private List<ArticleListDao> list = new ArrayList<ArticleListDao>();

	public List<ArticleListDao> getToplb() {
		return toplb;
	}

	public void setToplb(List<ArticleListDao> toplb) {
		this.toplb = toplb;
	}

	public List<ArticleListDao> getList() {
		return list;
	}

	public void setList(List<ArticleListDao> list) {
		this.list = list;
	}
}
