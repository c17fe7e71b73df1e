/*
 * Shows the home news feed: a pull-to-refresh article list topped by an endlessly scrolling slide
 * pager with indicator dots. On first start onStart builds the list adapter and posts a refresh to
 * mHandler, which starts a worker thread that loads the feed from the server through globalTool,
 * or from the local database when offline, and posts the result back. On the main thread initNews
 * then rewrites the cached rows when online, drops slides without a picture, builds the slide
 * header once, fills the pager and replaces the article list. voGlobal holds the current feed and
 * is read by the slide page listener; articleList is shared with the list adapter, which must be
 * notified after each change. Tapping an article opens a screen chosen by its info_class.
 */
package com.bradania.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.db.ArticleListDB;
import com.bradania.app.fragment.adapter.CardsAnimationAdapter;
import com.bradania.app.fragment.adapter.HomeAdapter;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.bean.HomeListDao;
import com.bradania.app.fragment.ui.ImageInfoActivity;
import com.bradania.app.fragment.ui.LoginActivity;
import com.bradania.app.fragment.ui.NewsArticleActivity;
import com.bradania.app.fragment.ui.RegDetailActivity;
import com.bradania.app.fragment.ui.VideoPlayActivity;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.HomeSlideImageLayout;
import com.bradania.app.view.PullRefreshListView;
import com.bradania.app.view.ViewPaperListView;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements PullRefreshListView.OnRefreshListener {

	private View mHome;
	private LinearLayout screenTag;// 指示点
	private ViewPaperListView listView;// 列表
	private GlobalTools globalTool;// 解析类
	/**
	 * Current feed of slides (toplb) and articles; null until the first result arrives, which
	 * onStart uses to decide whether to load.
	 */
	private HomeListDao voGlobal = null;
	/**
	 * Backing list handed to HomeAdapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private List<ArticleListDao> articleList = new ArrayList<ArticleListDao>();// 文章集合
	private HomeAdapter listAdapter;// 列表适配器
	private ArrayList<View> imagePageViews = null;// 幻灯片集合
	/**
	 * Number of slides left after slides without a picture are dropped; it sets the dot count.
	 */
	private int length;// 幻灯片数量
	private TextView tvSlideTitle = null;// 幻灯片标题
	private ViewPager viewPager = null;
	private HomeSlideImageLayout slideLayout = null;// 幻灯片布局
	/**
	 * Page and page size are sent to getConverge as strings, e.g. "1" and "12"; page is reset to 1
	 * before every load.
	 */
	private int page = 1;
	private int pageSize = 12;

	/**
	 * Message codes for mHandler: start a refresh, deliver a loaded feed, report a failed fetch.
	 */
	private final int GETREFRESH = 0;
	private final int UPDATEVIEW = 1;
	private final int FAIL = 6;
	/**
	 * True until the slide header has been added to the list; it is added only once.
	 */
	private boolean headerPending = true;

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread creating
	 * the fragment, the main thread, which lets the worker thread in refreshListview hand results
	 * back to the UI.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment is gone has no screen left to update.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case GETREFRESH:
				// Shows the refresh indicator before the background fetch begins.
				listView.onRefreshStart();
				refreshListview();
				break;
			case UPDATEVIEW:
				// The fetched feed replaces voGlobal only here, on the main thread that the slides read
				// it from.
				voGlobal = (HomeListDao) msg.obj;
				listView.onRefreshComplete();
				initNews();
				break;
			case FAIL:
				listView.onRefreshComplete();
				WarnUtils.toast(getActivity(), "网络异常,获取数据失败!");
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated once and returned again on later calls, so the list keeps its adapter, which
		// onStart sets only on the first load.
		if (mHome == null) {
			mHome = inflater.inflate(R.layout.fragment_home, null);
		}
		return mHome;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up and listeners set only once a layout exists; both rely on mHome from
		// onCreateView.
		if (mHome != null) {
			findViewById();
			setListener();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only loads when no feed has arrived yet, so returning to this fragment keeps the shown
		// data instead of fetching again.
		if (voGlobal == null) {
			page = 1;
			initData();
			mHandler.sendEmptyMessage(GETREFRESH);
		}

	}

	// 注册控件
	private void findViewById() {
		listView = (ViewPaperListView) mHome.findViewById(R.id.list_view);
	}

	// 初始化数据
	private void initData() {
		globalTool = new GlobalTools(getActivity());
		page = 1;
		// The adapter wraps articleList itself, so later changes to that list show after
		// notifyDataSetChanged.
		listAdapter = new HomeAdapter(getActivity(), articleList);
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(listAdapter);
	    // The card animation adapter needs the list view to animate items as they appear.
	    animationAdapter.setAbsListView(listView);
	    listView.setAdapter(animationAdapter);
	}

	// 设定监听
	private void setListener() {
		// 设定下拉刷新监听
		listView.setOnRefreshListener(this);
		// 设定列表监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The first two list positions come before the articles, so position 2 maps to
				// articleList index 0; taps on lower positions are ignored.
				if ((pos - 2) >= 0) {
					ArticleListDao item = articleList.get(pos - 2);
					// Marks the item read and redraws so the adapter can show it as read.
					articleList.get(pos - 2).setIsRead(true);
					listAdapter.notifyDataSetChanged();
					String aid = item.getKey();
					// Each info_class opens its own screen with the item key and the content
					// endpoint it should load; other classes do nothing.
					if (item.getInfo_class().equals("article")) {
						Bundle bundle = new Bundle();
						bundle.putString("key", aid);
						bundle.putString("content_api", "/article/content");
						ActivityUtils.to(getActivity(), NewsArticleActivity.class, bundle);
					} else if (item.getInfo_class().equals("images")) {
						Bundle bundle = new Bundle();
						bundle.putString("key", aid);
						bundle.putString("content_api", "/images/content");
						ActivityUtils.to(getActivity(), ImageInfoActivity.class, bundle);
					} else if (item.getInfo_class().equals("video")) {
						Bundle bundle = new Bundle();
						bundle.putString("key", aid);
						bundle.putString("content_api", "/video/content");
						bundle.putString("title", item.getTitle());
						ActivityUtils.to(getActivity(), VideoPlayActivity.class, bundle);
					} else if (item.getInfo_class().equals("activity")) {
						// Activity items need a logged-in user with a non-empty openid; otherwise
						// the login screen opens instead.
						if (HandApplication.user == null || HandApplication.user.getOpenid() == null || "".equals(HandApplication.user.getOpenid())) {
							ActivityUtils.to(getActivity(), LoginActivity.class);
							WarnUtils.toast(getActivity(), "请先登录!");
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("activityId", aid);
							ActivityUtils.to(getActivity(), RegDetailActivity.class, bundle);
						}
					}
				}
			}
		});
	}

	private class SlideImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE; // 设成很大，以便无限滚动
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Nothing is removed here; instantiateItem detaches and reattaches each reused view
		 * itself.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The same few views serve every position: with 3 slides, position 7 shows view 7 % 3
			// = 1. The view is removed before it is added because a view that still has a parent
			// cannot be added again.
			View view = imagePageViews.get(position % imagePageViews.size());
			((ViewPager) container).removeView(view);
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	//图片滑动事件
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			// Positions grow without bound, so each is reduced modulo the slide count; with 3
			// slides, position 4 selects slide 1 for the page index, title and dot.
			slideLayout.setPageIndex(position % imagePageViews.size());
			tvSlideTitle.setText(voGlobal.getToplb().get(position % imagePageViews.size()).getTitle());
			buildImagePoint(position % imagePageViews.size());
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	// 设定指示点
	private void buildImagePoint(int selectPosition) {
		// Old dots are removed first so repeated calls do not pile up dots.
		screenTag.removeAllViews();
		LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgParam.gravity = Gravity.CENTER_VERTICAL;
		imgParam.setMargins(4, 5, 4, 5);
		ImageView point = null;
		// One dot per slide: red for the selected one, white for the rest, e.g. length 3 and
		// selectPosition 1 gives white, red, white.
		for (int i = 0; i < length; i++) {
			if (i == selectPosition) {
				point = new ImageView(getActivity());
				point.setBackgroundResource(R.drawable.red_point);
				point.setScaleType(ImageView.ScaleType.FIT_CENTER);
				point.setLayoutParams(imgParam);
				screenTag.addView(point);
			} else {
				point = new ImageView(getActivity());
				point.setBackgroundResource(R.drawable.white_point);
				point.setScaleType(ImageView.ScaleType.FIT_CENTER);
				point.setLayoutParams(imgParam);
				screenTag.addView(point);
			}
		}
	}

	// 刷新每页头条
	private void refreshListview() {
		new Thread() {
			public void run() {
				// A state of 0 is treated as offline (onRefresh shows the not-connected warning
				// for it), so the cached rows are read instead of calling the server.
				if (NetUtil.getNetworkState(getActivity()) == 0) {
					mHandler.obtainMessage(UPDATEVIEW, GetSQLData()).sendToTarget();
				} else {
					try {
						// Runs off the main thread; the result goes back through mHandler so
						// initNews runs on the UI thread.
						mHandler.obtainMessage(UPDATEVIEW, globalTool.getConverge(page + "", pageSize + "")).sendToTarget();
					} catch (Exception e) {
						// Any failure becomes a FAIL message, which ends the refresh indicator and
						// shows a warning.
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	// 刷新列表数据
	// 原理：当前网络存在时，将数据储存至数据库
	private void initNews() {
		if (voGlobal != null) {
			// Only a feed fetched online is written to the cache, and this happens before slides
			// without a picture are filtered out below.
			if (NetUtil.getNetworkState(getActivity()) != 0) {
				//缓存无网络时所有数据
				saveData();
			}
			
			//幻灯片布局
			if (voGlobal.getToplb() != null && voGlobal.getToplb().size() > 0) {
				if (headerPending) {
					// Adds the slide card header the first time slides arrive; its pager and dot
					// row are then found through mHome, which contains the list.
					listView.addHeaderView(LayoutInflater.from(getActivity())
							.inflate(R.layout.fragment_news_card_header, null));
					screenTag = (LinearLayout) mHome.findViewById(R.id.iv_screen_tag);
					viewPager = (ViewPager) mHome.findViewById(R.id.image_slide_page);
					headerPending = false;
				}
				// Rebuilt on each load so old slide views are not kept.
				imagePageViews = new ArrayList<View>();
				//当幻灯片中没有图片时，将滚出集合
				List<ArticleListDao> toplbtemp = new ArrayList<ArticleListDao>();
				for (int i = 0; i < voGlobal.getToplb().size(); i++) {
					//判断幻灯片不为空时
					if(!StringUtil.isEmpty(voGlobal.getToplb().get(i).getIndexpic())){
						toplbtemp.add(voGlobal.getToplb().get(i));
					}
				}
				// Filters voGlobal's slide list in place, so later reads, including the page
				// listener's title lookups, see only slides with a picture.
				voGlobal.getToplb().clear();
				voGlobal.getToplb().addAll(toplbtemp);
				length = voGlobal.getToplb().size();
			}
			// The slides show only while one of them has a picture: the pager needs at least one.
			if (!headerPending) {
				mHome.findViewById(R.id.layPicMore).setVisibility(voGlobal.getToplb() != null && voGlobal.getToplb().size() > 0 ? View.VISIBLE : View.GONE);
			}
			if (voGlobal.getToplb() != null && voGlobal.getToplb().size() > 0) {
				slideLayout = new HomeSlideImageLayout(getActivity()); // 定义幻灯图层
				slideLayout.setCircleImageLayout(length); // 循环添加
				// A single slide gets no dots and no page listener; two or more get dots starting
				// at the first and a listener keeping the title and dots in step.
				if (length != 1) {
					buildImagePoint(0);
					for (int i = 0; i < length; i++) {
						imagePageViews.add(slideLayout.getSlideImageLayout(voGlobal.getToplb().get(i)));
					}
					viewPager.setOnPageChangeListener(new ImagePageChangeListener());
				}else{
					imagePageViews.add(slideLayout.getSlideImageLayout(voGlobal.getToplb().get(0)));
				}
				// A new adapter each load makes the pager show the freshly built views.
				viewPager.setAdapter(new SlideImageAdapter());
				tvSlideTitle = (TextView) mHome.findViewById(R.id.tvSlideTitle);
				// The first slide's title is shown until the user swipes.
				tvSlideTitle.setText(voGlobal.getToplb().get(0).getTitle());
			}
			
			//刷新列表数据
			if (voGlobal.getList() != null && voGlobal.getList().size() > 0) {
				// Makes changeData replace the articles rather than keep them.
				isRefresh = true;
				changeData();
				// Drops the item at index 4, so a feed of 12 articles shows 11.
				if (articleList.size() > 4) {
					articleList.remove(4);
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private boolean isRefresh = false;

	private void changeData() {
		if (isRefresh) {
			articleList.clear();
			if (voGlobal.getList().size() > 0) {
				articleList.addAll(voGlobal.getList());
			}
		}
	}

	// 从数据库取值
	private HomeListDao GetSQLData() {
		// Runs on the worker thread. Rows are split by their homeType tag back into slides and
		// articles, the reverse of saveDataForItem.
		voGlobal = new HomeListDao();
		List<ArticleListDB> list = HandApplication.finalDB.findAllByWhere(ArticleListDB.class, "homeType = 'toplb' or homeType='list'");
		List<ArticleListDao> listlb = new ArrayList<ArticleListDao>();
		List<ArticleListDao> listnews = new ArrayList<ArticleListDao>();
		// With no cached rows the returned feed has its lists unset, which initNews's null checks
		// skip.
		if (list != null && list.size() > 0) {
			for (ArticleListDB item : list) {
				if (item.getHomeType().equals("toplb")) {
					ArticleListDao dao = new ArticleListDao();
					dao.setTitle(item.getTitle());
					dao.setAuthor(item.getAuthor());
					dao.setCreatetime(item.getCreatetime());
					dao.setClick(item.getClick());
					dao.setSource(item.getSource());
					dao.setDesc(item.getDesc());
					dao.setKey(item.getKey());
					dao.setIndexpic(item.getIndexpic());
					dao.setVideopath(item.getVideopath());
					dao.setComment(item.getComment());
					dao.setTemplate(item.getTemplate());
					dao.setInfo_class(item.getInfo_class());
					listlb.add(dao);
				} else if (item.getHomeType().equals("list")) {
					ArticleListDao dao = new ArticleListDao();
					dao.setTitle(item.getTitle());
					dao.setAuthor(item.getAuthor());
					dao.setCreatetime(item.getCreatetime());
					dao.setClick(item.getClick());
					dao.setSource(item.getSource());
					dao.setDesc(item.getDesc());
					dao.setKey(item.getKey());
					dao.setIndexpic(item.getIndexpic());
					dao.setVideopath(item.getVideopath());
					dao.setComment(item.getComment());
					dao.setTemplate(item.getTemplate());
					dao.setInfo_class(item.getInfo_class());
					listnews.add(dao);
				}
			}
			voGlobal.setList(listnews);
			voGlobal.setToplb(listlb);
		}

		return voGlobal;
	}

	private void saveData() {
		if (voGlobal != null) {
			List<ArticleListDB> list = HandApplication.finalDB.findAllByWhere(ArticleListDB.class, "homeType = 'toplb' or homeType='list'");
			// Both branches rewrite the cache; existing slide and article rows are deleted first
			// so a refresh replaces the cache rather than adding to it.
			if (list.size() == 0) {
				saveDataForItem();
			} else {
				HandApplication.finalDB.deleteByWhere(ArticleListDB.class, "homeType = 'toplb' or homeType='list'");
				saveDataForItem();
			}
		}

	}

	private void saveDataForItem() {
		if (voGlobal.getList() != null && voGlobal.getList().size() > 0) {
			for (ArticleListDao item : voGlobal.getList()) {
				ArticleListDB dao = new ArticleListDB();
				dao.setTitle(item.getTitle());
				dao.setAuthor(item.getAuthor());
				dao.setCreatetime(item.getCreatetime());
				dao.setClick(item.getClick());
				dao.setSource(item.getSource());
				dao.setDesc(item.getDesc());
				dao.setKey(item.getKey());
				dao.setIndexpic(item.getIndexpic());
				dao.setVideopath(item.getVideopath());
				dao.setComment(item.getComment());
				dao.setTemplate(item.getTemplate());
				dao.setInfo_class(item.getInfo_class());
				// The homeType tag is how GetSQLData tells articles from slides.
				dao.setHomeType("list");
				HandApplication.finalDB.save(dao);
			}
		}
		if (voGlobal.getToplb() != null && voGlobal.getToplb().size() > 0) {
			for (ArticleListDao item : voGlobal.getToplb()) {
				ArticleListDB dao = new ArticleListDB();
				dao.setTitle(item.getTitle());
				dao.setAuthor(item.getAuthor());
				dao.setCreatetime(item.getCreatetime());
				dao.setClick(item.getClick());
				dao.setSource(item.getSource());
				dao.setDesc(item.getDesc());
				dao.setKey(item.getKey());
				dao.setIndexpic(item.getIndexpic());
				dao.setVideopath(item.getVideopath());
				dao.setComment(item.getComment());
				dao.setTemplate(item.getTemplate());
				dao.setInfo_class(item.getInfo_class());
				dao.setHomeType("toplb");
				HandApplication.finalDB.save(dao);
			}
		}
	}

	@Override
	public void onRefresh() {
		//下拉刷新
		page = 1;
		// Offline pulls only warn; online pulls start the fetch through the same GETREFRESH path
		// as the first load.
		if (NetUtil.getNetworkState(getActivity()) != 0) {
			mHandler.sendEmptyMessage(GETREFRESH);
		} else {
			WarnUtils.toast(getActivity(), "您的网络未连接,请设置您的网络连接!");
		}
	}

	@Override
	public void onDestroy() {
		// Drops queued refresh and update messages so they do not run after the fragment is
		// destroyed.
		mHandler.removeMessages(GETREFRESH);
		mHandler.removeMessages(UPDATEVIEW);
		super.onDestroy();
	}
}
