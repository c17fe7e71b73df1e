/*
 * Horizontal scroller for a row of column tabs that shows a left or right shade image only while
 * more content lies beyond that edge. setParam stores the content view and both shades. The shades
 * are then recomputed after every scroll and every layout. Before setParam, content is null and
 * nothing changes.
 */
package com.bradania.app.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/** 栏目横向滚动条：内容超出屏幕时，两侧的阴影提示还能向哪边滚 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView shadeLeft;
	private ImageView shadeRight;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View content, ImageView shadeLeft, ImageView shadeRight,
			View llMore, View rlColumn) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.shadeLeft = shadeLeft;
		this.shadeRight = shadeRight;
		updateShades();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShades();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShades();
	}

	private void updateShades() {
		if (content == null) {
			return;
		}
		// Content counts as scrollable when it is wider than the smaller of screenWidth and the
		// view's width. screenWidth is used alone before the view has been measured. For example,
		// 1200 px of tabs in a 1080 px view scrolls.
		boolean scrolls = content.getWidth() > Math.min(screenWidth, getWidth() > 0 ? getWidth() : screenWidth);
		// The left shade shows once the view has been scrolled right by any amount.
		shadeLeft.setVisibility(scrolls && getScrollX() > 0 ? View.VISIBLE : View.GONE);
		// The right shade shows while the visible right edge (scrollX plus width) is short of the
		// content width; with scrollX 0, width 1080 and content 1200 it shows.
		shadeRight.setVisibility(scrolls && getScrollX() + getWidth() < content.getWidth() ? View.VISIBLE : View.GONE);
	}
}
