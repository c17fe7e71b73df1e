/*
 * List with pull-to-refresh and load-more, built from two text bars hidden by negative top
 * padding. dispatchTouchEvent tracks drags that start at the top; releasing past pullDistance
 * calls onRefreshStart and then the refresh listener, and the caller ends the refresh with
 * onRefreshComplete. onScrollChanged calls the load-more listener when the end shows, and the
 * caller ends that with onLoadMoreComplete. A refresh never starts while one runs, and a load-more
 * starts neither during a refresh nor during another load.
 */
package com.bradania.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表。自带一个头部视图（下拉提示），列表的点击位置因此比数据多 1；
 * 下拉超过头部高度松手时 onRefresh，滑到最后一行时 onLoadMore（底部视图显示加载中）。
 */
public class PullRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final TextView header;
	private final TextView footer;
	/**
	 * 60 dp in pixels. It is both the folded height used as negative padding and the halved drag
	 * needed to trigger a refresh.
	 */
	private final int pullDistance;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	/**
	 * Y of an ACTION_DOWN that began at the top, or -1 when the current gesture must not move the
	 * header.
	 */
	private float downY = -1;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean footerShown;
	/**
	 * getCount at the last load-more, so reaching the end again with no new rows does not load
	 * again.
	 */
	private int loadedCount;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		header = bar(context);
		footer = bar(context);
		footer.setText("正在加载...");
		addHeaderView(header, null, false);
		// Both bars are added with no data and as not selectable, so clicks on them are ignored.
		addFooterView(footer, null, false);
		// Starts both bars folded away, with the header in its idle text.
		onRefreshComplete();
		onLoadMoreComplete();
	}

	private static TextView bar(Context context) {
		TextView bar = new TextView(context);
		bar.setGravity(Gravity.CENTER);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/** 显示刷新中的头部 */
	public void onRefreshStart() {
		refreshing = true;
		header.setText("正在刷新...");
		// A third of pullDistance above and below keeps the header visible while the refresh runs.
		header.setPadding(0, pullDistance / 3, 0, pullDistance / 3);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
		header.setPadding(0, -pullDistance, 0, 0);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		footer.setPadding(0, -pullDistance, 0, 0);
	}

	/** 手势在这里跟踪，按在头部里的 ViewPager 上下拉也算 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// at the top: only the folded pull header can lie above the first visible row
			boolean atTop = getFirstVisiblePosition() == 0
					|| getFirstVisiblePosition() == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
			// -1 makes the rest of a gesture that began below the top leave the header alone.
			downY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				// Halving the finger's travel adds resistance. With pullDistance 120, a 300 px
				// drag gives pulled 150, past the threshold, so the text asks to release and the
				// top padding becomes 150 - 120 = 30.
				float pulled = (ev.getY() - downY) / 2;
				header.setText(pulled > pullDistance ? "松开刷新" : "下拉刷新");
				// pulled is capped at twice pullDistance, so the padding never exceeds
				// +pullDistance.
				header.setPadding(0, (int) Math.min(pulled, 2 * pullDistance) - pullDistance, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is judged like ACTION_UP, so a cancelled drag past the threshold still
			// refreshes.
			boolean release = downY >= 0 && !refreshing && (ev.getY() - downY) / 2 > pullDistance;
			downY = -1;
			if (release && refreshListener != null) {
				onRefreshStart();
				refreshListener.onRefresh();
			} else if (!refreshing) {
				onRefreshComplete();
			}
			break;
		}
		// The event always reaches ListView afterwards, so ordinary scrolling and clicks still
		// work during a pull.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 列表每次滚动或布局后调用：停在底部时，底部视图刚滚入或上次加载后行数有变，才加载更多，
	 * 所以加载到头（没有新行）后不会反复加载
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// True when the footer, which is always the last position, is on screen.
		boolean atEnd = getLastVisiblePosition() == getCount() - 1;
		// The count check needs at least one data row, so a list holding only its header and
		// footer does not page.
		if (atEnd && (!footerShown || getCount() != loadedCount) && loadMoreListener != null && !loadingMore
				&& !refreshing && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			loadingMore = true;
			loadedCount = getCount();
			// Unfolds the footer to show its loading text until onLoadMoreComplete folds it again.
			footer.setPadding(0, pullDistance / 3, 0, pullDistance / 3);
			loadMoreListener.onLoadMore();
		}
		// Recorded on every call, so scrolling away and back to the end counts as a fresh arrival.
		footerShown = atEnd;
	}
}
