/*
 * Tests NewsArticleActivity and the screens it opens, using the StubServer rule. It also holds
 * static helpers that the other test classes reuse. open() builds the activity with "key" and
 * "content_api" extras without waiting, and read() also waits for a non-empty title. text() reads
 * a TextView. logIn() sets HandApplication.user with no request. lastPage() returns the HTML last
 * loaded into the WebView. tap() sends a real touch to the title bar. The tests cover reading,
 * reading offline from a stored copy and login gating for like and collect. They also cover the
 * collect toggle with share and font size, the image viewer reached through the JavaScript
 * interface, and commenting.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.bradania.app.fragment.bean.UserDao;
import com.bradania.app.view.image.ImageShowActivity;
import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsArticleActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	static NewsArticleActivity open(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleActivity.class).putExtra("key", key)
				.putExtra("content_api", "/article/content");
		return Robolectric.buildActivity(NewsArticleActivity.class, intent).setup().get();
	}

	/**
	 * until() fails after about 10 s of looper time if the title stays empty, for example when the
	 * load fails.
	 */
	static NewsArticleActivity read(String key) throws Exception {
		NewsArticleActivity activity = open(key);
		until(() -> text(activity, R.id.article_title).length() > 0);
		return activity;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void logIn() {
		// The openid must be "u1001" because other tests query the stub's collect list for that
		// user.
		HandApplication.user = new Gson().fromJson("{\"openid\":\"u1001\",\"likename\":\"老读者\"}", UserDao.class);
	}

	static String lastPage(NewsArticleActivity activity) {
		// Reads the data string given to loadDataWithBaseURL, which is where the article HTML and
		// its font style end up.
		return shadowOf((WebView) activity.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
	}

	/** A finger on the title bar where the view is drawn. */
	static void tap(View view) {
		// The touch goes to the parent, so the bar's own hit testing decides which child receives
		// it. x is the view's centre in parent coordinates: a view with left 0 and width 100 gets
		// x 50. y is fixed at 10 px from the top.
		View bar = (View) view.getParent();
		float x = view.getLeft() + view.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		// UP follows DOWN 10 ms later at the same point. idle() then runs any click that was
		// posted to the looper.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsAnArticle() throws Exception {
		NewsArticleActivity activity = read("a2");
		assertEquals("\"新桥\"今日通车", text(activity, R.id.article_title));
		assertEquals("2026-12-13 09:00 本地日报", text(activity, R.id.text_come_from));
		assertEquals("0跟帖", text(activity, R.id.txt_comment));
		assertTrue(lastPage(activity).contains("app_content"));
		assertTrue(lastPage(activity).contains("第2条本地新闻正文"));
		// The comment count must start at or to the right of the back button's right edge, so a
		// tap at the back button's centre cannot land on it.
		assertTrue(activity.findViewById(R.id.txt_comment).getLeft() >= activity.findViewById(R.id.left_btn).getRight());
		tap(activity.findViewById(R.id.left_btn));
		assertTrue(activity.isFinishing());
		// Back finishes the screen and starts nothing else.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// An unknown key must end in the load-failure toast.
		open("nope");
		untilToast("网络异常,获取数据失败,请稍后再试!");
	}

	@Test
	public void readsTheCachedCopyOffline() throws Exception {
		read("a2");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the server stopped, the second read of a2 can only come from
		// the copy kept by the first read. a3 was never read, so it gets the no-connection toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		stub.server.stop();
		assertEquals("\"新桥\"今日通车", text(read("a2"), R.id.article_title));

		open("a3");
		untilToast("未能获取到数据,请查看您的网络连接!");
	}

	@Test
	public void likeAndCollectNeedALoginAndTheArticle() throws Exception {
		NewsArticleActivity activity = read("a2");
		activity.findViewById(R.id.linear_favourite).performClick();
		// Without a user, like and collect each start LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.linear_collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// The server is stopped before a3 opens, so the article never loads. The clicks that
		// follow must only leave the same toast in place.
		stub.server.stop();
		NewsArticleActivity missing = open("a3");
		untilToast("网络异常!");
		missing.findViewById(R.id.linear_favourite).performClick();
		missing.findViewById(R.id.linear_collect).performClick();
		// idleFor without a sleep runs only what is already posted. Any new toast would replace
		// the text checked next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("网络异常!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectsUncollectsSharesAndChangesTheFont() throws Exception {
		logIn();
		NewsArticleActivity activity = read("a2");
		activity.findViewById(R.id.linear_collect).performClick();
		untilToast("收藏成功");
		assertTrue(stub.get("/user/collect?user_openid=u1001").contains("\"a2\""));
		assertEquals(R.drawable.ic_collected_normal,
				shadowOf(activity.findViewById(R.id.collect).getBackground()).getCreatedFromResId());
		// A second click on collect toggles it off, and the stub and the icon must both follow.
		activity.findViewById(R.id.linear_collect).performClick();
		untilToast("已取消收藏");
		assertFalse(stub.get("/user/collect?user_openid=u1001").contains("\"a2\""));
		assertEquals(R.drawable.ic_collect_normal,
				shadowOf(activity.findViewById(R.id.collect).getBackground()).getCreatedFromResId());

		activity.findViewById(R.id.linear_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, and its text must begin with the
		// title and a space.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"新桥\"今日通车 "));

		activity.findViewById(R.id.linear_font).performClick();
		// Item 3 of the font dialog is expected to put font-size:24px into the reloaded page.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastPage(activity).contains("font-size:24px"));
	}

	@Test
	public void anArticleImageOpensTheImageViewer() {
		NewsArticleActivity activity = open("a2");
		// The inner class is created through the activity instance. The comma-separated list with
		// a trailing comma must yield 2 URLs. Index 1 then opens the viewer on its second page,
		// which shows "2/2". The started intent is read from the application's shadow, not the
		// activity's.
		activity.new JavascriptInterface(activity).openImage("http://localhost/a.png,http://localhost/b.png,", 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2, intent.getStringArrayListExtra("infos").size());
		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", text(viewer, R.id.text_cur_page));
	}

	@Test
	public void commentsOnAnArticle() throws Exception {
		NewsArticleActivity article = read("a1");
		// A tap on the comment count must open the comment list with type "article" and the
		// article's id.
		tap(article.findViewById(R.id.txt_comment));
		Intent intent = shadowOf(article).getNextStartedActivity();
		assertEquals("article", intent.getStringExtra("type"));
		assertEquals("a1", intent.getStringExtra("id"));

		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.list_view);
		// The adapter is null until the comments arrive. The stub holds 2 comments for a1.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Sending before logging in starts LoginActivity instead.
		comments.findViewById(R.id.btn_send).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

		logIn();
		((EditText) comments.findViewById(R.id.edt_comment)).setText("说得好");
		comments.findViewById(R.id.btn_send).performClick();
		// After a send the list grows to 3, with the new comment at position 0.
		until(() -> list.getAdapter().getCount() == 3);
		assertTrue(list.getAdapter().getItem(0).toString().contains("说得好"));
	}
}
