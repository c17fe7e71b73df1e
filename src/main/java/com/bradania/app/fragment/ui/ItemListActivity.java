/*
 * Base screen for a titled list filled by one GET request. Subclasses supply the title and the
 * path, and may override open to react to a row tap or onLoaded to handle the reply themselves.
 * onCreate sets up the title bar, binds NewsAdapter to the shared items list, then fetches
 * Const.HTTP_HEAD plus path() with the TOKEN header.
 */
package com.bradania.app.fragment.ui;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bradania.app.Const;
import com.bradania.app.R;
import com.bradania.app.fragment.adapter.NewsAdapter;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.ViewPaperListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 标题栏加一个列表的页面：显示接口 path 取回的条目，点一行 open
 */
public abstract class ItemListActivity extends TitleActivity {
	@ViewInject(id = R.id.list_view)
	ViewPaperListView listView;

	/**
	 * Backing list read by the adapter; onLoaded appends to it, and the list redraws only after
	 * notifyDataSetChanged.
	 */
	protected final List<ArticleListDao> items = new ArrayList<ArticleListDao>();
	private NewsAdapter adapter;

	/** 标题 */
	protected abstract String titleText();

	/** 接口路径（含参数） */
	protected abstract String path();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_detail, titleText());
		adapter = new NewsAdapter(this, items);
		listView.setAdapter(adapter);
		// Tap positions include the header row, so pos 1 maps to items index 0.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// 列表自带一个头部视图
				open(items.get(pos - 1));
			}
		});
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		fh.get(Const.HTTP_HEAD + path(), new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				onLoaded(t.toString());
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				WarnUtils.toast(ItemListActivity.this, "数据获取失败:" + strMsg);
			}
		});
	}

	protected void onLoaded(String json) {
		List<ArticleListDao> list = new Gson().fromJson(json, new TypeToken<List<ArticleListDao>>() {
		}.getType());
		// Appends instead of replacing, so a second load would add its rows after the existing
		// ones.
		items.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/** 点了一行 */
	protected void open(ArticleListDao item) {
	}
}
