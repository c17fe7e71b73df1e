/*
 * Lists news search results for the term passed in as "searchKey", fetched one page at a time by
 * GlobalTools.Search in a background task. The shared page counter decides what a finished fetch
 * does. On page 1 it replaces listDao and ends the pull-to-refresh state. On later pages it
 * appends to the list and ends the load-more state, and page advances only after a non-empty
 * result. Pull-to-refresh sets page back to 1, load-more keeps it, and each starts a new
 * NewsInitTask. Tapping a row opens the screen that matches the item's info_class.
 */
package com.bradania.app.fragment.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.adapter.NewsAdapter;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.LightnessControl;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.PullRefreshListView;
import com.bradania.app.view.ViewPaperListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索结果页
 */
public class SearchDetailActivity extends FinalActivity implements
		PullRefreshListView.OnRefreshListener,
		PullRefreshListView.OnLoadMoreListener {
	/**
	 * Result of the latest fetch; it is written on the background thread, read in onPostExecute,
	 * and null after a failure.
	 */
	private List<ArticleListDao> voGlobal = null;
	private GlobalTools globalTool;
	private NewsAdapter listAdapter;
	/**
	 * Backing list shared with listAdapter; every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<ArticleListDao> listDao = new ArrayList<ArticleListDao>();
	private String searchKey = null;
	/**
	 * Next page to fetch; it starts at 1 and only a non-empty result increases it.
	 */
	int page = 1;
	@ViewInject(id = R.id.list_view)
	ViewPaperListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title_common);
		// 初始化标题栏
		initTitleBar();
		LightnessControl.SetLightness(this,
				SharePreferenceUtil.getLightness());

		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				// List positions are one ahead of listDao indexes, so position 1 maps to index 0.
				String key = listDao.get(pos - 1).getKey();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);

				// info_class 新闻类型 article video images activity
				if (listDao.get(pos - 1).getInfo_class().equals("article")) {
					bundle.putString("content_api", "/article/content");
					ActivityUtils.to(SearchDetailActivity.this,
							NewsArticleActivity.class, bundle);
				} else if (listDao.get(pos - 1).getInfo_class()
						.equals("images")) {
					bundle.putString("content_api", "/images/content");
					ActivityUtils.to(SearchDetailActivity.this,
							ImageInfoActivity.class, bundle);
				} else if (listDao.get(pos - 1).getInfo_class()
						.equals("video")) {
					bundle.putString("content_api", "/video/content");
					ActivityUtils.to(SearchDetailActivity.this,
							VideoPlayActivity.class, bundle);
				} else if (listDao.get(pos - 1).getInfo_class()
						.equals("activity")) {
					// Items of type activity get no content_api and are opened from the whole
					// item; any other info_class opens nothing.
					ActivityUtils.toItem(SearchDetailActivity.this, listDao.get(pos - 1));
				}
			}
		});
		// 业务
		globalTool = new GlobalTools(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			searchKey = bundle.getString("searchKey");
			// Every space is removed, so "a b" is searched as "ab".
			searchKey = searchKey.replaceAll(" ", "");
		}
		// Adapter
		listAdapter = new NewsAdapter(getApplicationContext(), listDao);
		listView.setAdapter(listAdapter);
		listView.setOnRefreshListener(this);
		listView.setOnLoadMoreListener(this);

		// Task
		NewsInitTask newsInitTask = new NewsInitTask();
		newsInitTask.execute();

	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("搜索结果");
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	private class NewsInitTask extends AsyncTask<Void, Integer, String> {
		int ERRORCODE = 1;
		String errorInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only a first-page fetch starts the refresh indicator here.
			if (page == 1) {
				listView.onRefreshStart();
			}
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				voGlobal = globalTool.Search(searchKey, page);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo = e.getMessage();
				// drop the previous page's results so they are not appended again
				voGlobal = null;
				// The failure is reported through progress so the list is updated on the main
				// thread; onPostExecute then does nothing because voGlobal is null.
				publishProgress(ERRORCODE);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (ERRORCODE == values[0]) {
				if (page == 1) {
					// A failed first page empties the list instead of leaving old results on
					// screen.
					listDao.clear();
					listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				} else {
					listView.onLoadMoreComplete();
				}
				WarnUtils.toast(SearchDetailActivity.this, "未搜索到新闻数据,请确认您的输入!");
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			if (voGlobal != null) {
				// Example: page 2 returning 10 items ends load-more, appends all 10 and sets page
				// to 3.
				if (voGlobal.size() > 0) {
					if (page == 1) {
						listDao.clear();
						listView.onRefreshComplete();
					} else {
						listView.onLoadMoreComplete();
					}
					page++;
					listDao.addAll(voGlobal);
					listAdapter.notifyDataSetChanged();
				} else {
					// An empty result leaves page unchanged, so the next load-more asks for the
					// same page again.
					if (page == 1) {
						listView.onRefreshComplete();
					} else {
						listView.onLoadMoreComplete();
					}
					WarnUtils.toast(SearchDetailActivity.this, "未搜索到新闻数据,请确认您的输入!");
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onLoadMore() {
		// page is not reset, so this asks for the page after the last non-empty one.
		NewsInitTask newsInitTask = new NewsInitTask();
		newsInitTask.execute();

	}

	@Override
	public void onRefresh() {
		// Reset before the task starts so that both onPreExecute and onPostExecute take the
		// first-page path and replace the list.
		page = 1;
		NewsInitTask newsInitTask = new NewsInitTask();
		newsInitTask.execute();
	}

}
