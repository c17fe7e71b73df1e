/*
 * ViewPager with both standard constructors, so the image pager can be declared in layouts as well
 * as built in code.
 */
package com.bradania.app.view.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 图片浏览用的 ViewPager */
public class ImageShowViewPager extends ViewPager {

	public ImageShowViewPager(Context context) {
		super(context);
	}

	public ImageShowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
