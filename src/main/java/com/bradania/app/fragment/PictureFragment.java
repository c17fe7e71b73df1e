/*
 * Shows a paged list of picture articles for one configured module, split into channel tabs across
 * the top. Setup inflates the view once and builds the tabs from the module's channels. onStart
 * then queues a GETPICS message. On the handler's thread, that message either starts a worker
 * thread that fetches one page over the network, or reads that page back from the local database.
 * Both paths post UPDATEVIEWS tagged with the page and tab they asked for, and updateViews merges
 * those rows into imgList, caches them and advances page. Pull-to-refresh, load-more and tab
 * clicks reset or reuse page and columnId, then queue GETPICS again.
 */
package com.bradania.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradania.app.BaseDetailActivity;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.db.ArticleListDB;
import com.bradania.app.fragment.adapter.ImgAdapter;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.ui.ImageInfoActivity;
import com.bradania.app.tools.BaseTools;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.ColumnHorizontalScrollView;
import com.bradania.app.view.PullRefreshListView;
import com.bradania.app.view.ViewPaperListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片Tab
 */
public class PictureFragment extends Fragment implements PullRefreshListView.OnRefreshListener,
		PullRefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	/**
	 * Rows most recently taken by the handler or built from the cache. It is null at start and
	 * while a later page is being fetched over the network, and onStart reads null as nothing
	 * loaded yet.
	 */
	private List<ArticleListDao> voGlobal = null;
	/**
	 * Rows behind the adapter: a first page replaces them and each later page appends to them.
	 */
	private List<ArticleListDao> imgList = new ArrayList<ArticleListDao>();
	private ImgAdapter listAdapter;
	private GlobalTools globalTool;
	private int page = 1;//起始页码
	private int pageSize = 12;//默认每页加载12条记录
	/**
	 * Index into the configured list modules; it picks the list API path, the content API path and
	 * the channel list.
	 */
	private int moduleId = 0;

	/**
	 * Channels in the same order as the tab views, so a tab's child index is also its channel
	 * index.
	 */
	private List<AppConfigDao.Modules.Channel> channelList = new ArrayList<AppConfigDao.Modules.Channel>();
	/** 顶部标题栏 **/
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	private LinearLayout ll_more_columns;
	private RelativeLayout rl_column;
	private ImageView shade_left;
	private ImageView shade_right;
	/**
	 * Chosen tab, -1 until selectTab first runs; each request carries it so that replies for
	 * another tab are dropped.
	 */
	private int columnSelectIndex = -1;
	private int mScreenWidth = 0;
	private int mItemWidth = 0;
	/**
	 * Channel key sent with each request and stored with each cached row; set to the first channel
	 * when tabs are built and to the clicked channel after that.
	 */
	private String columnId;

	/**
	 * Root view, inflated once and returned again by later onCreateView calls.
	 */
	private View mImage;
	private ViewPaperListView listView;

	/**
	 * Message codes for mHandler: start a load, deliver a page of rows, report a failed fetch.
	 */
	private final int GETPICS = 0;
	private final int UPDATEVIEWS = 1;
	private final int FAIL = 2;

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * fragment, so worker replies are handled on that thread.
	 */
	private class myHandler extends Handler{
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment is gone has no screen left to update.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case GETPICS:
					// A state of 0 shows a toast, then getPics reads the cached rows.
					if (NetUtil.getNetworkState(getActivity()) == 0) {
						WarnUtils.toast(getActivity(), "您的网络不通,请设置您的网络!");
					} else {
						// Only a first-page load starts the pull header; later pages leave it
						// alone.
						if(page <= 1)
							listView.onRefreshStart();
					}
					getPics();

					break;
				case UPDATEVIEWS:
					// A reply counts only while its page and tab are still the ones asked for. One
					// that a refresh, a tab change or an earlier reply for the same page overtook is
					// dropped, and a dropped later page still closes the footer.
					if (msg.arg1 == page && msg.arg2 == columnSelectIndex) {
						voGlobal = (List<ArticleListDao>) msg.obj;
						updateViews();
					} else if (msg.arg1 > 1) {
						listView.onLoadMoreComplete();
					}

					break;
				case FAIL:
					listView.onRefreshComplete();
					listView.onLoadMoreComplete();
					WarnUtils.toast(getActivity(), String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}
	}
	public Handler mHandler = new myHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the root view is kept, inflation and the width measure run only on the first
		// call.
		if (mImage == null) {
			mImage = inflater.inflate(R.layout.fragment_image, null);
			mScreenWidth = BaseTools.getWindowsWidth(getActivity());
			// A quarter of the screen width, e.g. 720 px gives 180.
			mItemWidth = mScreenWidth / 4;
		}

		return mImage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mImage != null) {
			// Integer.parseInt throws NumberFormatException if appConfigId is not a decimal
			// integer.
			moduleId = Integer.parseInt(HandApplication.appConfigId);
			findViewById();
			setListener();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads only while voGlobal is null, so returning to a fragment that already took a reply
		// keeps its rows instead of fetching again.
		if (voGlobal == null) {
			// Type -1 calls setNetworkMethod and type 2 warns about data use off Wi-Fi; the load
			// is queued in both cases.
			if (BaseDetailActivity.getCurrentNetType(getActivity()) == -1) {
				BaseDetailActivity.setNetworkMethod(getActivity());
			} else if (BaseDetailActivity.getCurrentNetType(getActivity()) == 2) {
				WarnUtils.toast(getActivity(), "当前是非wifi环境下,请注意您的流量使用!");
			}
			// initData has to run before GETPICS is handled, because that path uses globalTool,
			// listAdapter and the list's adapter.
			initData();
			mHandler.sendEmptyMessage(GETPICS);
		}
	}


	/** 获取图片列表 */
	private void getPics() {
		//获得列表的API
		final String list_api = HandApplication.appConfigDao.getListModules()
				.get(moduleId).getList_api();

		// A network state of 0 takes the cache path instead of starting a worker thread.
		if (NetUtil.getNetworkState(getActivity()) != 0) {
			if(page > 1){
				// For a later page voGlobal is cleared until the reply lands, so an onStart in
				// between would queue a fresh load.
				voGlobal = null;
			}
			// Page, tab and channel are copied before the thread starts. A tab click or refresh
			// meanwhile then can't change what this request asks for, and the reply carries the
			// values it was made with.
			final int at = page;
			final int tab = columnSelectIndex;
			final String column = columnId;
			new Thread() {

				@Override
				public void run() {
					try {
						// Blocking call on the worker thread. The list goes back with its page and
						// tab, and replaces voGlobal entirely once the handler takes it.
						mHandler.obtainMessage(UPDATEVIEWS, at, tab, globalTool.getArticleList(column,
								list_api, at + "", pageSize + "")).sendToTarget();
					} catch (Exception e) {
						// Any exception becomes a FAIL toast and ends the pull header and the
						// footer. page is unchanged, so the next attempt asks for the same page.
						Message msg = mHandler.obtainMessage();
						msg.what = FAIL;
						msg.obj = e.getMessage();
						mHandler.sendMessage(msg);
					}

				}
			}.start();
		} else {

			// Offline, the cache read runs on the handler's thread and posts its own UPDATEVIEWS.
			getSQLData();
		}
	}

	private void updateViews() {
		// Example: a page-1 reply of 12 rows replaces imgList and is saved under page 1, then page
		// becomes 2, so the next load-more asks for page 2.
		if (page <= 1) {
			if(voGlobal != null && voGlobal.size() > 0){
				imgList.clear();
				imgList.addAll(voGlobal);

				listAdapter.notifyDataSetChanged();

				//存储数据库
				if(NetUtil.getNetworkState(getActivity()) != 0)
					saveData();
				// page advances only after a non-empty reply, so an empty page is asked for again
				// next time; saveData above stored rows under the old value.
				page++;
			}else{
				// An empty first page leaves the old rows on screen after a refresh, or the
				// cleared list after a tab change.
				Toast.makeText(getActivity(), "该栏目下,暂时没有信息!", Toast.LENGTH_SHORT).show();
			}
			// The header ends whether or not rows came back.
			listView.onRefreshComplete();
		} else {// 加载更多
			if(voGlobal!=null&&voGlobal.size()>0){
				//存储数据库
				if(NetUtil.getNetworkState(getActivity()) != 0)
					saveData();
				imgList.addAll(voGlobal);
				listAdapter.notifyDataSetChanged();
				page++;
			}else{
				Toast.makeText(getActivity(), "已经加载完了,没有了哦!", Toast.LENGTH_SHORT).show();
			}
			// The footer ends on both branches.
			listView.onLoadMoreComplete();
		}
	}

	/** 声明组件 */
	private void findViewById() {
		listView = (ViewPaperListView) mImage.findViewById(R.id.list_view);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mImage
				.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) mImage
				.findViewById(R.id.mRadioGroup_content);
		ll_more_columns = (LinearLayout) mImage
				.findViewById(R.id.ll_more_columns);
		rl_column = (RelativeLayout) mImage.findViewById(R.id.rl_column);
		shade_left = (ImageView) mImage.findViewById(R.id.shade_left);
		shade_right = (ImageView) mImage.findViewById(R.id.shade_right);

		// A null channel list shows a toast and builds no tabs, which leaves columnId null.
		channelList.clear();
		if(HandApplication.appConfigDao.getListModules().get(moduleId).getListChannels() == null){
			WarnUtils.toast(getActivity(), "该模块下暂无信息!");
		}else{
			channelList.addAll(HandApplication.appConfigDao.getListModules().get(moduleId).getListChannels());

			// The bar appears only for two or more channels; a single channel still loads, but its
			// bar stays hidden.
			if (channelList != null && channelList.size() > 1) {
				rl_column.setVisibility(View.VISIBLE);
			} else {
				rl_column.setVisibility(View.GONE);
			}
			initTabColumn();
		}
	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Old tab views are removed so that a rebuild doesn't duplicate them.
		mRadioGroup_content.removeAllViews();

		int count = channelList.size();

		mColumnHorizontalScrollView.setParam(getActivity(), mScreenWidth,
				mRadioGroup_content, shade_left, shade_right, ll_more_columns,
				rl_column);
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			TextView columnTextView = new TextView(getActivity());
			columnTextView.setTextAppearance(getActivity(),
					R.style.top_category_scroll_view_item_text);
			columnTextView
					.setBackgroundResource(R.drawable.radio_buttong_bg);
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(30, 0, 30, 0);
			// The view id equals the channel index.
			columnTextView.setId(i);

			String name = channelList.get(i).getName();
			columnTextView.setText(name);

			columnTextView.setTextColor(getResources().getColorStateList(
					R.color.black));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view is found by walking the children. Its index is also the
					// channel index, since each view was added at its channel position.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View localView = mRadioGroup_content.getChildAt(i);
						if (localView != v)
							localView.setSelected(false);
						else {
							localView.setSelected(true);

                            //获得列表的频道ID
                            columnId = channelList.get(i).getKey();
                            // Resetting page and clearing the list makes the reply replace rows.
                            // It also makes any pending reply for the old tab or page fail the
                            // handler's check.
                            page = 1;
                            imgList.clear();
                            listAdapter.notifyDataSetChanged();

                            mHandler.sendEmptyMessage(GETPICS);

							selectTab(i);
						}
					}
				}
			});
			// Each pass points columnId at the first channel and calls selectTab(0), so after the
			// loop the first channel is the one loaded and columnSelectIndex is 0.
			columnId = channelList.get(0).getKey();
			selectTab(0);
			mRadioGroup_content.addView(columnTextView, i, params);
		}
	}

	/**
	 * 选择的Column里面的Tab
	 */
	private void selectTab(int tab_position) {
		// Set first, so requests queued after this are tagged with the new tab.
		columnSelectIndex = tab_position;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_position);
			int width = checkView.getMeasuredWidth();
			int l = checkView.getLeft();
			// Scroll offset that centres the tab: left 400, width 120 and screen 720 give 400 + 60
			// - 360 = 100.
			int x = l + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(x, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			// Only the chosen index is marked selected; every other child is cleared.
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tab_position) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}


	/** 初始化数据 */
	private void initData() {
		// Each call makes a new GlobalTools and adapter and resets page to 1. The adapter wraps
		// imgList itself, so later changes to that list show after notifyDataSetChanged.
		globalTool = new GlobalTools(getActivity());
		// 第一次刷新页码
		page = 1;
		listAdapter = new ImgAdapter(getActivity(), imgList);
		listView.setAdapter(listAdapter);
	}

	/** 设置监听器 */
	private void setListener() {
		// The fragment itself handles pull-to-refresh, load-more and row taps.
		listView.setOnRefreshListener(PictureFragment.this);
		listView.setOnLoadMoreListener(PictureFragment.this);
		listView.setOnItemClickListener(this);
	}

	/** 顶部刷新监听器 */
	@Override
	public void onRefresh() {
		// Back to page 1, so the reply replaces imgList instead of appending to it.
		page = 1;
		mHandler.sendEmptyMessage(GETPICS);
	}

	/** 存储数据 */
	private void saveData() {
		if (voGlobal != null) {
			// When rows already exist for this channel and page, the delete clause filters on
			// ColumnId alone. Cached rows of every page of the channel are therefore removed
			// before this page is written again.
			if ( HandApplication.finalDB.findAllByWhere(ArticleListDB.class, "ColumnId = '" + columnId
					+ "' and page= '"+ page +"'").size() == 0) {

				saveDataForItem();
			} else {
				// 先删除之前保存的内容，然后再重新添加
				HandApplication.finalDB.deleteByWhere(ArticleListDB.class,"ColumnId = '"
						+ columnId + "'");
				saveDataForItem();
			}
		}
	}

	/** 保存ArticleListDB对象 */
	private void saveDataForItem() {
		// Each row is tagged with the current columnId and page, the same keys that saveData and
		// getSQLData query on.
		if (voGlobal.size() > 0) {
			for (ArticleListDao item : voGlobal) {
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
				dao.setColumnId(columnId);
				dao.setPage(page);
				HandApplication.finalDB.save(dao);
			}
		}
	}

	/** 通过分类ID获取数据 */
	private void getSQLData() {
		// Rows are read back for the current columnId and page.
		voGlobal = new ArrayList<ArticleListDao>();
		List<ArticleListDB> list = HandApplication.finalDB.findAllByWhere(ArticleListDB.class, "ColumnId = '"
				+ columnId + "' and page = '" + page + "'");
		// No cached rows leaves voGlobal empty, which updateViews turns into its no-info or
		// all-loaded toast.
		if (list != null && list.size() > 0) {
			for (ArticleListDB item : list) {
				ArticleListDao dao = new ArticleListDao();
				dao.setAuthor(item.getAuthor());
				dao.setCreatetime(item.getCreatetime());
				dao.setClick(item.getClick());
				dao.setSource(item.getSource());
				dao.setTitle(item.getTitle());
				dao.setIndexpic(item.getIndexpic());
				dao.setComment(item.getComment());
				dao.setVideopath(item.getVideopath());
				dao.setDesc(item.getDesc());
				dao.setKey(item.getKey());
				voGlobal.add(dao);
			}
		}
		// Tagged with the current page and tab, so it passes the handler's check just as a network
		// reply does.
		mHandler.obtainMessage(UPDATEVIEWS, page, columnSelectIndex, voGlobal).sendToTarget();
	}

	/** ListView条目监听器 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int pos,
			long id) {
		// List positions are offset by one: position 0 is ignored and position 3 opens imgList
		// index 2.
		if (pos - 1 >= 0) {
			imgList.get(pos - 1).setIsRead(true);
			// The row is marked read and the adapter refreshed before the detail screen opens.
			listAdapter.notifyDataSetChanged();
			// 传内容ID到详细Activity
			String key = imgList.get(pos - 1).getKey();
			Bundle bundle = new Bundle();
			bundle.putString("key", key);
			// The detail screen receives the item key and the module's content API path.
			bundle.putString("content_api", HandApplication.appConfigDao.getListModules().get(moduleId).getContent_api());
			ActivityUtils.to(getActivity(), ImageInfoActivity.class, bundle);
		}
	}

	/** 底部加载数据监听器 */
	@Override
	public void onLoadMore() {
		// Uses page as updateViews left it, which is the page after the last non-empty reply.
		mHandler.sendEmptyMessage(GETPICS);
	}

	/******************************** 系统方法重写 ********************************************************/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		// Only queued load and update messages are dropped, and queued FAIL messages stay. A
		// worker still running can post later; the handler's null-activity check covers that.
		mHandler.removeMessages(GETPICS);
		mHandler.removeMessages(UPDATEVIEWS);
		super.onDestroy();
	}

}
