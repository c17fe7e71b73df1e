/*
 * Reuses the home slideshow page builder unchanged for column carousels.
 */
package com.bradania.app.view;

import android.content.Context;

/** 栏目轮播图（ArticleContentDao 也是 ArticleListDao），同首页幻灯片 */
public class SlideImageLayout extends HomeSlideImageLayout {

	public SlideImageLayout(Context context) {
		super(context);
	}
}
