/*
 * Shows a search box and a floating cloud of past search terms, and opens the result screen for a
 * term that is typed or tapped. The history is kept in private shared preferences as one string
 * with a comma after each term. getHistory splits that string for both the cloud and the dropdown.
 * enterDetail appends each new term through saveHistory and then starts SearchDetailActivity with
 * the term under "searchKey". onStart loads the static keywords array, and showIn and onResume
 * read from it.
 */
package com.bradania.app.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradania.app.R;
import com.bradania.app.utils.LightnessControl;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.view.KeywordsFlow;

import java.util.Random;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 搜索首页
 */
public class SearchActivity extends FinalActivity implements OnClickListener {

	@ViewInject(id = R.id.edtSearch)
	AutoCompleteTextView edtSearch;

	@ViewInject(id = R.id.btnSearch)
	Button btnSearch;

	@ViewInject(id = R.id.frameLayout1)
	KeywordsFlow keywordsFlow;

	/**
	 * Static, so every instance of this screen shares it; it holds whatever the most recent
	 * onStart read from history.
	 */
	public static String[] keywords;
	private ArrayAdapter<String> arrayAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// 标题栏
		initTitleBar();
		LightnessControl.SetLightness(this,
				SharePreferenceUtil.getLightness());

		initView();
	}

	protected void onStart() {
		super.onStart();
		keywords = getHistory();

		keywordsFlow.setDuration(800l);
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
		// showIn clears the cloud and refills it, so the keywords fed on the lines above are
		// replaced by a new random pick.
		showIn();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dropdown suggestions come from the same history array as the cloud.
		if (keywords != null && keywords.length > 0) {
			arrayAdapter = new ArrayAdapter<String>(SearchActivity.this,
					android.R.layout.simple_dropdown_item_1line, keywords);
			edtSearch.setAdapter(arrayAdapter);
		}
		arrayAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onStart, so this refill uses the keywords read on the previous
		// start.
		showIn();
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新闻搜索");
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setVisibility(View.INVISIBLE);
	}

	private void showIn() {
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
	}

	private void initView() {
		btnSearch.setOnClickListener(this);
		keywordsFlow.setOnItemClickListener(this);
	}

	/**
	 * Draws ten random indices with repetition, so one term can be fed more than once and a
	 * history of three terms still gives ten picks; empty entries are skipped, so fewer than ten
	 * may be fed.
	 */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			int ran = random.nextInt(arr.length);
			String tmp = arr[ran];
			// An empty history reads back as one empty entry, which is no keyword.
			if (!tmp.isEmpty()) {
				keywordsFlow.feedKeyword(tmp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the search button and the keyword views in the cloud; any other
		// TextView that is clicked is taken as a tapped keyword.
		if (v == btnSearch) {
			if (validate())
				enterDetail(edtSearch.getText().toString().trim());
		} else if (v instanceof TextView) {
			// A tapped keyword skips validate, because the cloud is fed only non-empty history
			// entries.
			enterDetail(((TextView) v).getText().toString().trim());
		}
	}

	/**
	 * 跳转到详细结果页
	 */
	private void enterDetail(String searchKey) {
		Intent intent = new Intent().setClass(this, SearchDetailActivity.class);
		Bundle bundle = new Bundle();
		// The term is saved before the result screen starts, so the next read in onStart includes
		// it.
		saveHistory(searchKey);
		bundle.putString("searchKey", searchKey);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private boolean validate() {
		boolean flag = false;
		// Input that is only whitespace counts as empty after trim.
		if (edtSearch.getText().toString().trim().equals("")) {
			Toast.makeText(SearchActivity.this, "请输入搜索内容！", Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
		}
		return flag;
	}

	private String[] getHistory() {
		String[] hisArrays;
		SharedPreferences sp = getSharedPreferences("history_strs",
				Context.MODE_PRIVATE);
		String history = sp.getString("history", "");
		// A stored value of "a,b," splits into [a, b] because the trailing empty piece is dropped.
		hisArrays = history.split(",");
		return hisArrays;
	}

	private void saveHistory(String key) {

		SharedPreferences sp = getSharedPreferences("history_strs",
				Context.MODE_PRIVATE);
		String save_Str = sp.getString("history", "");
		String[] hisArrays = save_Str.split(",");
		// Matches must be exact, so each stored term appears only once.
		for (int i = 0; i < hisArrays.length; i++) {
			if (hisArrays[i].equals(key)) {
				return;
			}
		}
		StringBuilder sb = new StringBuilder(save_Str);

		// A comma follows every term, so saving "a" and then "b" stores "a,b,".
		sb.append(key + ",");
		sp.edit().putString("history", sb.toString()).commit();
	}

}
