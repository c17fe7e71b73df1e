/*
 * Shows one news article and the actions on it. onCreate reads the article key and content_api
 * from the intent, sets up the WebView and shows the first content ad. onStart creates GlobalTools
 * and posts GETARTICLE to mHandler. When online, getArticle fetches on a background thread and
 * reports back with REFRESH or FAIL; when offline, it reads the cached row from the local
 * database. On a good REFRESH the article is cached, then bound to the views by buildUI, which
 * loads its HTML into the WebView. After each page finishes, an injected script routes image taps
 * to JavascriptInterface, and the share, collect, like, font and comment buttons act on the loaded
 * article.
 */
package com.bradania.app.fragment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradania.app.BaseDetailActivity;
import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.db.ArticleContentDB;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.fragment.bean.ArticleContentDao;
import com.bradania.app.tools.GlobalTools;
import com.bradania.app.utils.ActivityUtils;
import com.bradania.app.utils.CustomDialog;
import com.bradania.app.utils.ImageUtils;
import com.bradania.app.utils.NetUtil;
import com.bradania.app.utils.StringUtil;
import com.bradania.app.utils.WarnUtils;
import com.bradania.app.view.RoundProgressBar;
import com.bradania.app.view.image.ImageShowActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 *
 * Class Name: NewsArticleActivity.java
 * Function:	新闻详细展示页面
 *
 */
@SuppressWarnings("deprecation")
public class NewsArticleActivity extends BaseDetailActivity implements View.OnTouchListener {
	/**
	 * Message codes for mHandler: GETARTICLE starts a load, and REFRESH and FAIL are posted by the
	 * fetch thread.
	 */
	private final static int REFRESH = 1;
	private final static int FAIL = 2;
	private final static int GETARTICLE = 0;
	@ViewInject(id = R.id.webView1)
	WebView wv; // WebView组件
	@ViewInject(id = R.id.article_title)
	TextView titleText; // 文章标题
	@ViewInject(id = R.id.text_come_from)
	TextView textSrc;// 文章来源
	DisplayImageOptions defaultOptions;// 配置默认图片来源项
	@ViewInject(id = R.id.progress_wait2)
	RoundProgressBar waitLay;
	/**
	 * Written by the fetch thread or by dataFromDB and read on the UI thread; it stays null until
	 * an article is loaded.
	 */
	private ArticleContentDao voArticle = null;// 当前文章对象
	private String aid = null; // 文章ID
	private String content_api=null;
	private GlobalTools globalTool;
	ImageLoadingListener animateFirstListener = new ImageUtils.AnimateFirstDisplayListener();// 对所有UIL的加载监听
	@ViewInject(id = R.id.rl_root)
	RelativeLayout rl_root;
	@ViewInject(id = R.id.img_news_adv)
	ImageView imgNewsAdv;
	private AppConfigDao appConfig;// 广告信息
	@ViewInject(click = "btnFavOrDigg", id = R.id.linear_favourite)
	LinearLayout btnZan;
	@ViewInject(click = "btnFavOrDigg", id = R.id.linear_collect)
	LinearLayout btnCollect;
	@ViewInject(id = R.id.collect)
	ImageView collect;
	TextView txt_comment;
	@ViewInject(click = "btnShare", id = R.id.linear_share)
	LinearLayout btnSend;
	@ViewInject(click = "btnFont", id = R.id.linear_font)
	LinearLayout btnFont;
	/**
	 * 1 means the article is collected and 0 means it is not; buildUI sets it from the article and
	 * the collect button flips it.
	 */
	private int isCollect = 0;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH:
					// A non-null state on the fetched article counts as a failure and only shows a
					// toast. If the fetch returned null, saveData and refresh both do nothing.
					if (voArticle != null && voArticle.getState() != null) {
						WarnUtils.toast(mContext, "网络异常,获取数据失败,请稍后再试!");
					} else {
						saveData();
						refresh();
					}
					break;
				case FAIL:
					WarnUtils.toast(mContext, "网络异常!");
					break;
				case GETARTICLE:
					getArticle();
					break;
			}
		}
	};
	private Context mContext;
	/**
	 * 0 means show images and 1 means hide them; setOpenImg copies the choice to
	 * HandApplication.isOpenImg.
	 */
	int isOpenImg=0;
	/**
	 * True while the WebView blocks network images; the first time progress reaches 100 it is
	 * cleared.
	 */
	boolean blockLoadingNetworkImage=false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_article);
		// This must come after setContentView because it looks up views, and it sets txt_comment,
		// which buildUI uses later.
		initTitleBar(true);
		rl_root.setOnTouchListener(this);
		// With no intent, aid stays null and onStart never posts GETARTICLE.
		if (getIntent() == null) {
			WarnUtils.toast(this, "暂无数据");
		} else {
			aid = getIntent().getStringExtra("key");
			content_api=getIntent().getStringExtra("content_api");
		}
		mContext = this;
		initWebview();
		// 加载广告区域
		appConfig = HandApplication.appConfigDao;
		// The ad appears only if the first content ad entry exists; tapping it opens its URL in an
		// external viewer.
		if (appConfig != null && appConfig.getListContentads() != null && !appConfig.getListContentads().isEmpty()
				&& appConfig.getListContentads().get(0) != null) {
			imageLoader.displayImage(appConfig.getListContentads().get(0).getImage(), imgNewsAdv, defaultOptions,
					animateFirstListener);
			imgNewsAdv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (appConfig.getListContentads() != null && appConfig.getListContentads().size() > 0
							&& appConfig.getListContentads().get(0).getUrl() != null) {
						Uri uri = Uri.parse(appConfig.getListContentads().get(0).getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					}
				}
			});
		}
	}

	/**
	 * With no article, this does nothing.
	 */
	protected void refresh() {
		if (voArticle != null) {
			buildUI();
		}
	}

	/**
	 * A network state of 0 means no connection. In that case the article is read from the local
	 * cache, with no fetch.
	 */
	protected void getArticle() {
		if(NetUtil.getNetworkState(mContext)!=0){
			// The fetch runs off the UI thread, and its result returns through mHandler so that
			// all view work happens on the UI thread.
			new Thread() {
				public void run() {
					try {
						voArticle = globalTool.getNewsById(aid,content_api);
						mHandler.sendEmptyMessage(REFRESH);
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(FAIL);
					}
				}
			}.start();
		}else{
			dataFromDB();
		}
	}

	/**
	 * The script joins every img src into one comma-separated string and gives each image an
	 * onclick that passes that string and its own index to openImage. For images a and b it sends
	 * "a,b," with index 0 or 1.
	 */
	private void addImageClickListener() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加setOnclick事件，函数的实质内容写在Android接口回调中
		wv.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\");"
				+ "var imgurl='';" + "for(var i=0;i<objs.length;i++)  "
				+ "{imgurl+=objs[i].src+','; "
				+ "objs[i].onclick=(function(j){return function(){"
				+ "window.imagelistner.openImage(imgurl,j);" + "}; " + "})(i);  "
				+ "}} )()");
	}

	/**
	 * 初始化WebView，使其充满整个屏幕，内容显示占网页的宽度
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebview() {
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setDomStorageEnabled(true);
		// The page reaches this object as window.imagelistner. That name must match the script in
		// addImageClickListener.
		wv.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Network images are blocked during the first load so the page text renders first; the
		// flag makes sure they are unblocked only once.
		wv.getSettings().setBlockNetworkImage(true);
		blockLoadingNetworkImage=true;
		wv.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		wv.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				waitLay.setProgress(progress);
				// At full progress the spinner is hidden and, on the first time only, network
				// images are allowed to load.
				if (progress >= 100) {
					waitLay.setVisibility(View.GONE);
					if(blockLoadingNetworkImage){
						wv.getSettings().setBlockNetworkImage(false);
						blockLoadingNetworkImage=false;
					}
				}
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true); // 设置能够解析Javascript
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				view.getSettings().setJavaScriptEnabled(true); // 设置能够解析Javascript
				super.onPageFinished(view, url);
				// The img nodes exist only once the page has finished, so the click handlers are
				// attached here after each load.
				addImageClickListener();
			}
			// Every link the page tries to follow is sent to an external ACTION_VIEW intent, and
			// returning true stops the WebView from loading it itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			    startActivity(i);
				return true;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GlobalTools is rebuilt on every start, before any GETARTICLE can reach getArticle.
		globalTool = new GlobalTools(NewsArticleActivity.this);// 实例化公共方法
		// The article is fetched only when there is a key and nothing is loaded yet, so returning
		// to this screen does not fetch it again.
		if (aid != null && voArticle == null) {
			mHandler.sendEmptyMessage(GETARTICLE);// 获取当前文章的具体内容并展示
		}
	}
	/**
	 * 设置加载图片
	 * */
	public void setOpenImg(Context context) {
		CustomDialog.Builder customDialog = new CustomDialog.Builder(this);
		customDialog.setMessage("当前是非WiFi网络模式,当前页会耗费大量流量,是否对图片显示设置?");
		customDialog.setTitle("网络提示");
		customDialog.setPositiveButton("显示", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				isOpenImg = 0;
				HandApplication.isOpenImg = isOpenImg;
				mHandler.sendEmptyMessage(GETARTICLE);
				dialog.dismiss();
			}
		});
		customDialog.setNegativeButton("不显示", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isOpenImg = 1;
				HandApplication.isOpenImg = isOpenImg;
				mHandler.sendEmptyMessage(GETARTICLE);
				dialog.dismiss();
			}
		});
		customDialog.create().show();
	}
	/**
	 * 设置重新加载
	 * 
	 * @param context
	 */
	public void setOpenLoad(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络无响应").setMessage("网络长时间无响应,是否重新加载?")
				.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity) mContext).recreate();
						dialog.dismiss();
					}
				}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void btnShare(View v) {
		if (voArticle != null) {
			// An empty string is sent when the article has no index picture; the title is taken
			// from the view instead of the article.
			String url = "";
			if (voArticle.getIndexpic() != null) {
				url = voArticle.getIndexpic();
			}
			shareSdk(titleText.getText().toString(), url, voArticle.getKey(), "");
		}
	}

	public void btnFavOrDigg(View v) {
		switch (v.getId()) {
			case R.id.linear_collect:
				if (HandApplication.user != null && !StringUtil.isEmpty(HandApplication.user.getOpenid())) {
					// Before the article has loaded there is nothing to send.
					if (voArticle == null) {
						break;
					}
					// The toggle sends NOCOLLECT when the article is collected and COLLECT when it
					// is not. It updates the icon and isCollect right away without waiting for a
					// reply. An empty info class is sent as "article".
					if (isCollect == 1) {
						FavOrDigg("NOCOLLECT", aid, StringUtil.isEmpty(voArticle.getInfo_class()) ? "article" : voArticle.getInfo_class());
						collect.setBackgroundResource(R.drawable.ic_collect_normal);
						isCollect = 0;
					} else {
						FavOrDigg("COLLECT", aid, StringUtil.isEmpty(voArticle.getInfo_class()) ? "article" : voArticle.getInfo_class());
						collect.setBackgroundResource(R.drawable.ic_collected_normal);
						isCollect = 1;
					}
				} else {
					// Without a user or with an empty openid, the user is sent to login and
					// nothing is sent.
					ActivityUtils.to(this, LoginActivity.class);
				}
				break;
			case R.id.linear_favourite:
				if (HandApplication.user != null && !StringUtil.isEmpty(HandApplication.user.getOpenid())) {
					if (voArticle == null) {
						break;
					}
					FavOrDigg("ZAN", aid, StringUtil.isEmpty(voArticle.getInfo_class()) ? "article" : voArticle.getInfo_class());
				} else {
					ActivityUtils.to(this, LoginActivity.class);
				}
				break;
		}
	}

	public void btnFont(View v) {
		FontChange(v);
	}

	@Override
	public void PopWithFont() {
		super.PopWithFont();
		if (voArticle != null) {
			// After the base call, the last bound body is reloaded through wrapHtml. content is
			// empty until buildUI has run, which is why voArticle is checked.
			wv.loadDataWithBaseURL(null, wrapHtml(content), "text/html", "utf-8", null);
		}
	}

	@Override
	public void showComment() {
		super.showComment();
		// CommentActivity receives the article's info class as "type" and the key as "id".
		Bundle bundle = new Bundle();
		bundle.putString("type", voArticle.getInfo_class());
		bundle.putString("id", aid);
		ActivityUtils.to(this, CommentActivity.class, bundle);
	}

	/**
	 * Holds the HTML body from the last buildUI, which PopWithFont reuses.
	 */
	String content = "";

	/**
	 * 将文章对象与UI进行绑定
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void buildUI() {
		content = voArticle.getContent();
		// The server title may contain &quot;, which is turned back into a double quote.
		titleText.setText(voArticle.getTitle().replace("&quot;", "\""));
		// With no create time the line is empty. With time T and no source it reads "T" followed
		// by a space and the app name; otherwise the source follows T.
		String src = voArticle.getCreatetime() == null ? "" : (voArticle.getCreatetime() + " " +
				(voArticle.getSource() == null ? getResources().getString(R.string.app_name) : voArticle.getSource()));
		textSrc.setText(src); // 设置来源信息
		txt_comment.setText(voArticle.getComment() + "跟帖");
		txt_comment.setVisibility(View.VISIBLE);
		wv.loadDataWithBaseURL("about:blank", wrapHtml(content), "text/html", "utf-8", null);
		// The collect icon always follows the article's flag, which replaces any earlier local
		// toggle.
		isCollect = voArticle.getIscollect();
		if (isCollect == 1) {
			collect.setBackgroundResource(R.drawable.ic_collected_normal);
		} else {
			collect.setBackgroundResource(R.drawable.ic_collect_normal);
		}
	}

	/**
	 * Its openImage is annotated so page script can call it, and it opens the image viewer at the
	 * tapped position.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String img, int k) {
			// split drops the trailing empty piece, so "a,b," gives the list [a, b].
			String[] imgs = img.split(",");
			ArrayList<String> imgsUrl = new ArrayList<String>();
			for (String ims : imgs) {
				imgsUrl.add(ims);
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("infos", imgsUrl);
			intent.putExtra("pos", k);
			intent.setClass(context, ImageShowActivity.class);
			// The activity is started from a Context field instead of an activity, so
			// FLAG_ACTIVITY_NEW_TASK is set.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		 // The WebView is stopped and destroyed before the base class finishes tearing down the
		 // activity.
		 wv.stopLoading(); 
		 wv.destroy(); 
		 super.onDestroy();
	}

	@Override
	public void openHtml(String url) {
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 从本地数据库读取当前文章并展示
	 */
	private void dataFromDB() {
		// Only an exact single-row match for the key is used; no row or several rows hide the
		// spinner and show a toast. The key is quoted through escapeSql.
		if (HandApplication.finalDB.findAllByWhere(ArticleContentDB.class, "key = '" + escapeSql(aid) + "'").size() == 1) {
			List<ArticleContentDB> itemList = HandApplication.finalDB.findAllByWhere(ArticleContentDB.class, "key = '" + escapeSql(aid) + "'");
			// Only the cached columns are copied, and state and iscollect are not among them.
			for (ArticleContentDB item : itemList) {
				voArticle = new ArticleContentDao();
				voArticle.setTitle(item.getTitle());
				voArticle.setSource(item.getSource());
				voArticle.setCreatetime(item.getCreatetime());
				voArticle.setContent(item.getContent());
				voArticle.setAuthor(item.getAuthor());
				voArticle.setClick(item.getClick());
				voArticle.setComment(item.getComment());
				voArticle.setDesc(item.getDesc());
				voArticle.setIndexpic(item.getIndexpic());
				voArticle.setKey(item.getKey());
			}
			if (voArticle != null) {
				buildUI();
			}
		} else {
			waitLay.setVisibility(View.GONE);
			WarnUtils.toast(mContext, "未能获取到数据,请查看您的网络连接!");
		}
	}

	/**
	 * 数据保存
	 */
	private void saveData() {
		// An empty table is saved to directly; otherwise any rows keyed by aid are deleted first,
		// so loading the same article again replaces its row instead of adding another.
		if (HandApplication.finalDB.findAll(ArticleContentDB.class).size() == 0) {
			saveDataForItem();
		} else {
			HandApplication.finalDB.deleteByWhere(ArticleContentDB.class, "key = '" + escapeSql(aid) + "'");
			saveDataForItem();
		}

	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// String.valueOf turns null into "null", and each single quote is doubled, so a'b becomes
		// a''b.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * 保存当前对象
	 */
	private void saveDataForItem() {
		if (voArticle != null) {
			ArticleContentDB item = new ArticleContentDB();
			item.setTitle(voArticle.getTitle());
			item.setAuthor(voArticle.getAuthor());
			item.setSource(voArticle.getSource());
			item.setIndexpic(voArticle.getIndexpic());
			item.setContent(voArticle.getContent());
			item.setCreatetime(voArticle.getCreatetime());
			item.setClick(voArticle.getClick());
			item.setDesc(voArticle.getDesc());
			item.setKey(voArticle.getKey());
			item.setComment(voArticle.getComment());
			HandApplication.finalDB.save(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back moves through the WebView's own history first. A repeat count of 0 keeps a held key
		// from going back several pages at once.
		if (wv.canGoBack() && (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			wv.goBack();
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	/**
	 * Fills the title bar: clears its title text, hides the right button, makes the back arrow
	 * finish and makes txt_comment open comments.
	 */
	private void initTitleBar(boolean isPrivate) {
		ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title);
		txt_comment = (TextView) findViewById(R.id.txt_comment);
		titleText.setText("");
		ImageView rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setImageResource(R.drawable.right_msg2);
		rightButton.setVisibility(View.GONE);
		txt_comment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewsArticleActivity.this.showComment();
			}
		});
	}
	static final int PROGRESS_DIALOG_CONNECTING=1000;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return super.onTouch(v, event);
	}
}
