/*
 * Shows the detail screen for one vote. On creation it sets up a custom title bar and the stored
 * brightness, reads the vote key from the intent, and requests the vote content over HTTP. When
 * the reply arrives, its text is kept in votedetail and the first tab is shown. Each later tab
 * click builds a new fragment that gets that text as its "votekey" argument and replaces the
 * content container. The fourth tab opens sharing instead of swapping fragments.
 */
package com.bradania.app.fragment.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradania.app.Const;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.FragmentVoteOptions;
import com.bradania.app.fragment.FragmentVoteRanking;
import com.bradania.app.fragment.FragmentVoteSearch;
import com.bradania.app.utils.LightnessControl;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.ShareUtils;
import com.bradania.app.utils.UtilProgressDialog;
import com.bradania.app.utils.WarnUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class VoteDetailNewActivity extends FragmentActivity implements View.OnClickListener {

	private View optionsLayout;
	private View rankingLayout;
	private View searchLayout;
	private View shareLayout;

	private TextView optionsText;
	private TextView rankingText;
	private TextView searchText;
	private TextView titleText;
	private TextView shareText;

	private ImageView left_btn;
	private ImageView right_btn;

	private FragmentManager fragmentManager;

	private FragmentVoteSearch searchFragment;
	private FragmentVoteOptions optionsFragment;
	private FragmentVoteRanking rankingFragment;

	UtilProgressDialog progressDialog;
	/**
	 * Raw reply text of the detail request. It is null until onSuccess runs, so a tab clicked
	 * before the reply passes a null "votekey".
	 */
	String votedetail;
	/**
	 * Sent as the key query parameter. It stays empty when the intent carries no extras.
	 */
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 自定义title模式
		requestWindowFeature(android.view.Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_votedetailnew);
		getWindow().setFeatureInt(
				android.view.Window.FEATURE_CUSTOM_TITLE,
				R.layout.activity_title_common);
		LightnessControl.SetLightness(this,SharePreferenceUtil.getLightness());

		initView();
	}

	private void initView() {
		progressDialog = new UtilProgressDialog(this,"正在加载!");

		left_btn = (ImageView) findViewById(R.id.left_btn);
		left_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		right_btn = (ImageView) findViewById(R.id.right_btn);
		right_btn.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getIntent().getStringExtra("title"));
		optionsLayout = findViewById(R.id.message_layout);
		rankingLayout = findViewById(R.id.contacts_layout);
		searchLayout = findViewById(R.id.news_layout);
		shareLayout = findViewById(R.id.share_layout);

		shareText = (TextView) findViewById(R.id.share_text);
		optionsText = (TextView) findViewById(R.id.message_text);
		rankingText = (TextView) findViewById(R.id.contacts_text);
		searchText = (TextView) findViewById(R.id.news_text);

		optionsLayout.setOnClickListener(this);
		rankingLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);

		// Only the extras bundle is checked here, so a missing "voteId" entry still leaves key as
		// whatever getString returns.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			key = this.getIntent().getExtras().getString("voteId");
		}

		// The request starts only after every view is found, because its callbacks close the
		// dialog and highlight the options layout.
		getVoteDetail();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page name pairs with the onPageEnd call in onPause, so the time spent on the screen
		// is counted between resume and pause.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * Index 0 to 2 swap in the options, ranking or search fragment; index 3 starts sharing. Any
	 * other index only clears the highlight.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Each selection makes a new fragment with the votedetail held at that moment, so a tab
		// opened again gets fresh arguments and not an earlier instance.
		Bundle bundle = new Bundle();
		bundle.putString("votekey", this.votedetail);
		switch (index) {
		case 0:
			optionsLayout.setBackgroundColor(Color.parseColor("#d8d8d8"));

			optionsFragment = new FragmentVoteOptions();
			optionsFragment.setArguments(bundle);
			transaction.replace(R.id.realcontent, optionsFragment);
			break;
		case 1:
			rankingLayout.setBackgroundColor(Color.parseColor("#d8d8d8"));

			rankingFragment = new FragmentVoteRanking();
			rankingFragment.setArguments(bundle);
			transaction.replace(R.id.realcontent, rankingFragment);
			break;
		case 2:
			searchLayout.setBackgroundColor(Color.parseColor("#d8d8d8"));

			searchFragment = new FragmentVoteSearch();
			searchFragment.setArguments(bundle);
			transaction.replace(R.id.realcontent, searchFragment);
			break;
		case 3: // 分享
		{
			shareLayout.setBackgroundColor(Color.parseColor("#d8d8d8"));
			ShareUtils.initShareSdk(this);
			// Sharing is built from the intent's title, pic and voteId extras, not from the
			// fetched detail, so it works even before the reply arrives.
			ShareUtils.shareSdk(VoteDetailNewActivity.this,getIntent().getStringExtra("title"), getIntent().getStringExtra("pic"),getIntent().getStringExtra("voteId"),
					"type=3");
		}
			break;
		}
		// The first tab comes from the detail request, which may answer after the screen was
		// left; its state is then already saved, or the screen is gone and the tab is dropped.
		transaction.commitAllowingStateLoss();
	}

	private void clearSelection() {
		// Every tab is reset to the light colour first, so only the tab chosen afterwards shows
		// the darker highlight.
		searchLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
		optionsLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
		rankingLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
		shareLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
	}


	// 获取投票详情
	private void getVoteDetail() {
		progressDialog.showProgress();
		FinalHttp fh = new FinalHttp();
		fh.addHeader("TOKEN", Const.APPTOKEN);
		String url = "";
		// The user's openid is added only for a logged-in user with a non-empty openid. For
		// example, key "7" with openid "u1" gives api_root +
		// "/plugin/vote2-api/content?key=7&user_openid=u1".
		if(HandApplication.user != null && !HandApplication.user.getOpenid().isEmpty()){
			 url = HandApplication.appConfigDao.getApi_root()
					+ "/plugin/vote2-api/content?key=" + key + "&user_openid="
					+ HandApplication.user.getOpenid();
		}else{
		  url = HandApplication.appConfigDao.getApi_root()
				+ "/plugin/vote2-api/content?key=" + key ;
		}

		
		fh.get(url, new AjaxCallBack<Object>() {

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object t) {
				// The dialog is closed before the tab is built. The reply's toString becomes the
				// text that every fragment later receives.
				progressDialog.closeProgress();
				votedetail = t.toString();
				setTabSelection(0);
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure no tab is selected and votedetail stays null, so the content area
				// stays empty until the user taps a tab.
				progressDialog.closeProgress();
				WarnUtils.toast(VoteDetailNewActivity.this, "数据获取异常,请稍后进入"
						+ strMsg);
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Each bar's view id is mapped to an index: message_layout to 0 (options), contacts_layout
		// to 1 (ranking), news_layout to 2 (search) and share_layout to 3 (sharing).
		switch (v.getId()) {
		case R.id.message_layout:
			setTabSelection(0);
			break;
		case R.id.contacts_layout:
			setTabSelection(1);
			break;
		case R.id.news_layout:
			setTabSelection(2);
			break;
		case R.id.share_layout:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}

	/**
	 * A linear layout that inflates tab_item_view into itself and exposes the image and text it
	 * holds.
	 */
	public class TabItemView extends LinearLayout {
		private ImageView imageView;
		private TextView textView;

		public ImageView getImageView() {
			return imageView;
		}

		public TextView getTextView() {
			return textView;
		}

		public TabItemView(Context context) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.tab_item_view, this);
			imageView = (ImageView) findViewById(R.id.imageview);
			textView = (TextView) findViewById(R.id.textview);
		}
	}

}
