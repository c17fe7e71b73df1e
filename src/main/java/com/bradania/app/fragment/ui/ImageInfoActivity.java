/*
 * Shows a gallery of images fetched in the background for the key and content_api passed in the
 * intent, pages through it with a ViewPager, and offers like, collect, share and comment actions.
 * onCreate reads the extras and builds the title bar. onStart runs loadImage while voImage is
 * still null. When the gallery has entries, onPostExecute calls updateView and then updateAdapter.
 * voImage is the shared loaded item that the buttons check before use. curPageView's text holds
 * the one-based page number, which btnShare and the page listener read back. isCollect mirrors the
 * collect state of the item.
 */
package com.bradania.app.fragment.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradania.app.BaseDetailActivity;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.ImageContentDao;
import com.bradania.app.fragment.ui.adapter.ImagePageAdapter;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.LightnessControl;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.SharePreferenceUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.image.ImageShowViewPager;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class ImageInfoActivity extends BaseDetailActivity {

	private ImagePageAdapter adapter;

	/**
	 * Null until loadImage succeeds. onStart relies on that, so coming back to the screen after a
	 * successful load does not fetch the item again.
	 */
	private ImageContentDao voImage;

	private GlobalTools globalTool;
	private String key;
	private String content_api;

	@ViewInject(id = R.id.image_title)
	TextView titleView;

	@ViewInject(id = R.id.text_cur_page)
	TextView curPageView;

	@ViewInject(id = R.id.text_total_page)
	TextView totalPageView;

	@ViewInject(id = R.id.text_come_from)
	TextView comeView;

	@ViewInject(id = R.id.pager)
	ImageShowViewPager pager;

	@ViewInject(id = R.id.progress_wait)
	ProgressBar waitLay;

	@ViewInject(id = R.id.content_lay)
	RelativeLayout contentLay;

	/**
	 * 1 means collected. It is seeded from the loaded item in updateView and flipped in
	 * btnFavOrDigg to choose between COLLECT and NOCOLLECT.
	 */
	private int isCollect = 0;

	@ViewInject(click = "btnFavOrDigg", id = R.id.zan)
	ImageView btnZan;

	@ViewInject(click = "btnFavOrDigg", id = R.id.collect)
	ImageView btnCollect;

	@ViewInject(click = "btnShare", id = R.id.send)
	ImageView btnShare;
	
	TextView txt_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置使用自定义标题栏
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		// requestWindowFeature above must come before setContentView, and setFeatureInt after it.
		// initTitleBar finds its views in the custom title layout, so it has to follow both calls.
		setContentView(R.layout.activity_image_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_title_common_pic);
		initTitleBar();

		// 设置窗口的默认亮度
		LightnessControl.SetLightness(this, SharePreferenceUtil.getLightness());

		if (getIntent() == null) {
			WarnUtils.toast(this, "暂无数据  [intent==null]");
		} else {

			key = getIntent().getStringExtra("key");
			content_api = getIntent().getStringExtra("content_api");
			// The true argument makes the ViewPager draw its pages in reverse order while
			// DepthPageTransformer scales and fades them.
			pager.setPageTransformer(true, new DepthPageTransformer());

		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Only an activity with no item yet starts a load.
		if (voImage == null) {

			globalTool = new GlobalTools(this);

			// A network state of 0 counts as offline. The toast is shown and no task runs.
			if (NetUtil.getNetworkState(this) == 0) {
				WarnUtils.toast(this, "你的网络不给力! [NetUtil==null]");
			} else {
				new loadImage().execute();
			}

		}

	}
	
	/******** 初始化 组图传 actionbar 开始 ********/
	@Override
	public  void initTitleBar(){ 
		// The left button closes the screen, the right one is hidden, and the comment counter is
		// shown and later filled by updateView.
		ImageView left_btn_img = (ImageView) findViewById(R.id.left_btn);
		left_btn_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	
		TextView title_txt  = (TextView) findViewById(R.id.title);
		title_txt.setText("");
		
		ImageView right_btn_img = (ImageView) findViewById(R.id.right_btn);
		right_btn_img.setVisibility(View.GONE);
		
		txt_comment = (TextView)findViewById(R.id.txt_comment);
		txt_comment.setVisibility(View.VISIBLE);
		
		txt_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showComment();
			}
		});
	}
	/******** 初始化组图传 actionbar 结束 ********/

	/******** 辅助类 开始 ********/

	/**
	 * 图片浏览器的滑动效果的内部类 DepthPageTransformer
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.85f;
		private static final float MIN_ALPHA = 0.5f;

		/**
		 * position is the page's offset from the centre: 0 is centred, -1 one page to the left, 1
		 * one page to the right. At 0.1 the scale is max(0.85, 0.9) = 0.9 and alpha is 0.5 + 0.05
		 * / 0.15 × 0.5 ≈ 0.67. From 0.15 outward the scale stays at 0.85 and alpha at 0.5.
		 */
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			int pageHeight = view.getHeight();

			Log.e("TAG", view + " , " + position);

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 1) { // [-1,1]
				// Modify the default slide transition to shrink the page as
				// well
				float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
				// For a 1000×2000 page at scale 0.9, vertMargin is 100 and horzMargin is 50. With
				// a positive position that gives a translation of -50 + 50 = 0.
				float vertMargin = pageHeight * (1 - scaleFactor) / 2;
				float horzMargin = pageWidth * (1 - scaleFactor) / 2;
				if (position < 0) {
					view.setTranslationX(horzMargin - vertMargin / 2);
				} else {
					view.setTranslationX(-horzMargin + vertMargin / 2);
				}

				// Scale the page down (between MIN_SCALE and 1)
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

				// Fade the page relative to its size.
				view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * 后台加载组图内容
	 */
	private class loadImage extends AsyncTask<Void, Integer, String> {

		/**
		 * Passed through publishProgress to flag a failure, so the message can be toasted on the
		 * UI thread.
		 */
		int ERRORCODE = 1;

		String errorInfo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			contentLay.setVisibility(View.GONE);
			waitLay.setVisibility(View.VISIBLE);
		}

		/**
		 * voImage is set here, off the UI thread. The returned string is always null. An exception
		 * leaves voImage as it was and hands its message to onProgressUpdate.
		 */
		protected String doInBackground(Void... params) {
			try {
				voImage = globalTool.getImageByKey(key,content_api);
			} catch (Exception e) {
				e.printStackTrace();
				errorInfo = e.getMessage();
				publishProgress(ERRORCODE);

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (ERRORCODE == values[0]) {
				WarnUtils.toast(ImageInfoActivity.this, errorInfo);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {

			// updateView reads gallery entry 0, so an empty or missing gallery skips both updates.
			// The content area is shown in either case.
			if (voImage != null && voImage.getGallery() != null && voImage.getGallery().size() > 0) {
				updateView();
				updateAdapter(voImage.getGallery());
			}

			contentLay.setVisibility(View.VISIBLE);
			waitLay.setVisibility(View.GONE);

			super.onPostExecute(result);
		}
	}

	/******** 辅助类 结束 ********/

	/******** 监听 开始 ********/

	/**
	 * view 的监听事件集合
	 * 
	 * @param view
	 */

	public void btnShare(View view) {
		// A gallery that did not load, or has no picture, has no page to share.
		if (voImage != null && voImage.getGallery() != null && voImage.getGallery().size() > 0) {
			// The label is one-based, so page "3" shares gallery entry 2. The clamp maps a label
			// of "0" to entry 0.
			int index = Integer.parseInt(curPageView.getText().toString());
			shareSdk(voImage.getTitle(),
					voImage.getGallery().get((index - 1 < 0 ? 0 : index - 1)).getUrl(), voImage.getKey(), "");
		}

	}

	/**
	 * Both the like and collect buttons land here and are told apart by view id. Either action
	 * first sends a user with no openid to LoginActivity.
	 */
	public void btnFavOrDigg(View view) {
		switch (view.getId()) {

		case R.id.zan:// 顶
			if (HandApplication.user == null || StringUtil.isEmpty(HandApplication.user.getOpenid())) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else if (voImage != null) {
				// An empty info_class falls back to "images". Before the item has loaded there is
				// nothing to send.
				FavOrDigg("ZAN", key, StringUtil.isEmpty(voImage.getInfo_class())?"images":voImage.getInfo_class());
			}
			break;

		case R.id.collect:// 收藏
			if (HandApplication.user == null || StringUtil.isEmpty(HandApplication.user.getOpenid())) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else if (voImage != null) {
				// The icon and isCollect flip as soon as the request is issued, without waiting
				// for its outcome.
				if (isCollect == 1) {
					FavOrDigg("NOCOLLECT", key, StringUtil.isEmpty(voImage.getInfo_class())?"images":voImage.getInfo_class());
					btnCollect.setImageResource(R.drawable.img_collect);
					isCollect = 0;
				} else {
					FavOrDigg("COLLECT", key, StringUtil.isEmpty(voImage.getInfo_class())?"images":voImage.getInfo_class());
					btnCollect.setImageResource(R.drawable.img_collected);
					isCollect = 1;
				}
			}
			break;
		}
	}
	
	/**
	 * 打开评论 activity
	 */
	@Override
	public void showComment() {
		// The comments need the item's kind, known once it has loaded.
		if (voImage == null) {
			return;
		}
		// The item's info_class and key go to CommentActivity as "type" and "id".
		super.showComment();
		Bundle arg  = new Bundle();
		arg.putString("type", voImage.getInfo_class());
		arg.putString("id", key);
		ActivityUtils.to(ImageInfoActivity.this, CommentActivity.class, arg);
	}

	/******** 监听 结束 ********/

	/******** 更新界面 开始 ********/

	/**
	 * 更新图片界面
	 */

	private void updateView() {

		// Called only after onPostExecute has checked that the gallery is non-empty, which makes
		// get(0) below valid.
		isCollect = voImage.getIscollect();

		if (isCollect == 1) {
			btnCollect.setImageResource(R.drawable.img_collected);
		} else {
			btnCollect.setImageResource(R.drawable.img_collect);
		}

		txt_comment.setText(voImage.getComment() + "跟帖");

		comeView.setText(voImage.getTitle());
		// For a gallery of 5 images the labels read "1" and "/5".
		totalPageView.setText("/" + voImage.getGallery().size());
		curPageView.setText("1");
		titleView.setText(voImage.getGallery().get(0).getText() == null ? "" : voImage.getGallery().get(0).getText());
		titleView.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	/**
	 * @param images
	 *            更新适配器
	 */
	private void updateAdapter(List<ImageContentDao.Gallery> images) {

		// Each call builds a new adapter and listener over the given list, replacing any earlier
		// ones.
		adapter = new ImagePageAdapter(this, images);

		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// position is zero-based. When the third page is selected, position is 2, the label
				// becomes "3", and gallery entry 2 supplies the title.
				updateCurPage(String.valueOf(position + 1));
				int index = Integer.parseInt(curPageView.getText().toString());
				// The index is read back from the label just written, so it equals position.
				// Unlike updateView, a null caption is passed to setText as it is.
				titleView.setText(voImage.getGallery().get((index - 1)).getText());

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * @param page
	 *            更新图片的当前页数
	 */
	private void updateCurPage(String page) {
		// The text set here is the page number that btnShare and onPageSelected parse back.
		curPageView.setText(page);
	}

	/******** 更新界面 结束 ********/

}
