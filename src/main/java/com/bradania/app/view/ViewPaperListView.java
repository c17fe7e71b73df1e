/*
 * Pull-refresh list that declines to intercept mostly horizontal moves, so a pager in its header
 * receives them.
 */
package com.bradania.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 头部含 ViewPager 的列表：横向滑动交给 ViewPager，纵向滑动由列表处理 */
public class ViewPaperListView extends PullRefreshListView {

	private float startX;
	private float startY;

	public ViewPaperListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = ev.getX();
			startY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - startX) > Math.abs(ev.getY() - startY)) {
			// Returning false leaves the gesture with the child. A move of 40 px across and 10
			// down goes to the pager, while 10 across and 40 down falls through to ListView's own
			// check.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
