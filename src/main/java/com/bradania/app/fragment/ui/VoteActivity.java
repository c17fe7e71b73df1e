package com.bradania.app.fragment.ui;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradania.app.Const;
import com.bradania.app.R;
import com.bradania.app.fragment.adapter.NewsAdapter;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.ViewPaperListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 投票列表：一行打开 VoteDetailNewActivity（voteId、title、pic）
 */
public class VoteActivity extends FinalActivity {
	@ViewInject(id = R.id.list_view)
	ViewPaperListView listView;

	private final List<ArticleListDao> votes = new ArrayList<ArticleListDao>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("投票");
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
		final NewsAdapter adapter = new NewsAdapter(this, votes);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// 列表自带一个头部视图
				ArticleListDao vote = votes.get(pos - 1);
				Bundle bundle = new Bundle();
				bundle.putString("voteId", vote.getKey());
				bundle.putString("title", vote.getTitle());
				bundle.putString("pic", vote.getIndexpic());
				ActivityUtils.to(VoteActivity.this, VoteDetailNewActivity.class, bundle);
			}
		});
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		fh.get(Const.HTTP_HEAD + "/plugin/vote2-api/list", new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				List<ArticleListDao> list = new Gson().fromJson(t.toString(), new TypeToken<List<ArticleListDao>>() {
				}.getType());
				votes.addAll(list);
				adapter.notifyDataSetChanged();
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				WarnUtils.toast(VoteActivity.this, "投票获取失败:" + strMsg);
			}
		});
	}
}
