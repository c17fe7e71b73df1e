/*
 * Robolectric tests that drive the main screen against a stub server rule. They cover the home
 * feed and slides, switching modules from the left menu, weather in the left menu, news, picture,
 * video and live lists with tabs, refresh and paging, the right menu before and after login, and
 * offline starts that rely on stored data. Static helpers find the current content fragment and
 * its list, read row titles from the adapter, fake a pull gesture and take the network away.
 * Several tests synchronize on the stub server so that replies arrive after later clicks.
 */
package com.bradania.app;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.app.fragment.ArticleFragment;
import com.bradania.app.fragment.HomeFragment;
import com.bradania.app.fragment.LeftMenuFragment;
import com.bradania.app.fragment.LiveFragment;
import com.bradania.app.fragment.PictureFragment;
import com.bradania.app.fragment.RightMenuFragment;
import com.bradania.app.fragment.VideoFragment;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.bean.NavDrawerItem;
import com.bradania.app.fragment.ui.NewsArticleActivityTest;
import com.bradania.app.utils.SharePreferenceUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	@Before
	public void noStaleListeners() {
		// HandApplication.mListeners is static and outlives each test's activities, so it is
		// emptied to keep entries from an earlier test out of this one.
		HandApplication.mListeners.clear();
	}

	static MainActivity start() throws Exception {
		// setup drives the activity through create, start, resume and visible.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait needs more than three list positions, and header and footer views count among
		// them.
		until(() -> list(activity) != null && list(activity).getCount() > 3);
		return activity;
	}

	static ListView list(MainActivity activity) {
		Fragment content = content(activity);
		// ArticleFragment's list carries the id mViewPager, while the other fragments use
		// list_view. The result is null until the fragment has a view.
		return content == null || content.getView() == null ? null
				: (ListView) content.getView().findViewById(
						content instanceof ArticleFragment ? R.id.mViewPager : R.id.list_view);
	}

	static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String opened(MainActivity activity) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call checks
		// the next start. The result is the short class name plus the content_api extra, for
		// example ".fragment.ui.LoginActivity null".
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getStringExtra("content_api");
	}

	/** The title of the item at a list position (the list's count lags behind its adapter's). */
	static String row(ListView list, int position) {
		// getAdapter returns the wrapping adapter, so positions match the list's own, header rows
		// included.
		return ((ArticleListDao) list.getAdapter().getItem(position)).getTitle();
	}

	static String rows(ListView list) {
		StringBuilder titles = new StringBuilder();
		// Header and footer entries carry no ArticleListDao and are skipped. Titles end in a comma
		// each, so two rows give "A,B," and an empty list gives "".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof ArticleListDao) {
				titles.append(row(list, i)).append(',');
			}
		}
		return titles.toString();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetUtil.getNetworkState returns 0 for every screen that asks.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** A pull down from the top of the list. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10 and UP at y 600 is a 590 px drag. The list halves it to 295 px of pull,
		// well past pullDistance (60 px at density 1).
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	static LeftMenuFragment leftMenu(MainActivity activity) {
		return (LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu);
	}

	/** Lets the loads that a list starts by itself (more rows while its end shows) come back. */
	static void settle() throws Exception {
		// Fifteen rounds of a 20 ms real sleep for server threads, then 20 ms of main-looper time
		// for posted results: about 300 ms in all.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static Fragment choose(MainActivity activity, int module) throws Exception {
		Fragment before = content(activity);
		// module serves as both position and id. The wait below needs a different fragment whose
		// list has more than two positions.
		leftMenu(activity).getListView().performItemClick(null, module, module);
		shadowOf(Looper.getMainLooper()).idle();
		until(() -> content(activity) != before && list(activity) != null && list(activity).getCount() > 2);
		settle();
		return content(activity);
	}

	@Test
	public void startsWithTheHomeFeedAndOfflineWithTheCachedConfig() throws Exception {
		MainActivity activity = start();
		assertEquals("布拉德尼亚新闻", text(activity.getWindow().getDecorView(), R.id.title));
		assertTrue(content(activity) instanceof HomeFragment);
		View home = content(activity).getView();
		assertEquals("本地新闻第1条：新桥通车", text(home, R.id.tvSlideTitle));
		// The slide indicator container must hold three children.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.iv_screen_tag)).getChildCount());
		ListView feed = list(activity);
		assertEquals("直播：跨年晚会彩排", row(feed, 2));
		assertEquals("活动：亲子读书会报名", text(feed.getAdapter().getView(3, null, feed), R.id.pic_title));
		View gallery = feed.getAdapter().getView(10, null, feed);
		assertEquals("海边日出", text(gallery, R.id.three_title));
		// The gallery's first image must not end up as the fail drawable.
		assertNotEquals(R.drawable.load_fail_brank, shadowOf(((ImageView) gallery.findViewById(R.id.three_img_one)).getDrawable()).getCreatedFromResId());

		offline();
		// Puts the config saved by the first start back into the static field before starting
		// again with no network.
		HandApplication.appConfigDao = SharePreferenceUtil.getConfig();
		MainActivity again = start();
		assertEquals("直播：跨年晚会彩排", row(list(again), 2));
	}

	@Test
	public void homeSlidesWithoutAPictureAreHidden() throws Exception {
		// Blanking every indexpic empties the slideshow and hides layPicMore. Giving one item a
		// picture again and pulling must bring it back.
		for (JsonElement item : stub.server.data().getAsJsonArray("items")) {
			item.getAsJsonObject().addProperty("indexpic", "");
		}
		MainActivity activity = start();
		View slides = content(activity).getView().findViewById(R.id.layPicMore);
		assertEquals(View.GONE, slides.getVisibility());

		stub.server.data().getAsJsonArray("items").get(0).getAsJsonObject().addProperty("indexpic", "/img/pic2.png");
		pull(list(activity));
		until(() -> slides.getVisibility() == View.VISIBLE);
		assertEquals("本地新闻第1条：新桥通车", text(slides, R.id.tvSlideTitle));
	}

	@Test
	public void aListLeftWhileItLoadsLeavesTheAppRunning() throws Exception {
		MainActivity activity = start();
		synchronized (stub.server) { // each reply comes after its list has been left
			pull(list(activity));
			// Switches to news, to pictures and back home while replies are held.
			// executePendingTransactions applies each switch at once, so each held reply reaches a
			// replaced fragment.
			for (int module : new int[] { 1, 2, 0 }) {
				shadowOf(Looper.getMainLooper()).idle();
				leftMenu(activity).getListView().performItemClick(null, module, module);
				activity.getSupportFragmentManager().executePendingTransactions();
			}
		}
		// Once the monitor is released, the late replies arrive; the home feed must still load.
		until(() -> list(activity) != null && list(activity).getCount() > 3);
		settle();
		assertTrue(content(activity) instanceof HomeFragment);
	}

	@Test
	public void theLeftMenuSwitchesModules() throws Exception {
		MainActivity activity = start();
		ListView menu = leftMenu(activity).getListView();
		// Six entries: positions 0 to 4 swap the content fragment, and position 5 opens a web page
		// on the server's /about.
		assertEquals(6, menu.getCount());
		assertEquals(R.drawable.left_article, ((NavDrawerItem) menu.getItemAtPosition(1)).getIcon());

		assertTrue(choose(activity, 1) instanceof ArticleFragment);
		assertEquals("新闻", text(activity.getWindow().getDecorView(), R.id.title));
		assertTrue(choose(activity, 2) instanceof PictureFragment);
		assertTrue(choose(activity, 3) instanceof VideoFragment);
		assertTrue(choose(activity, 0) instanceof HomeFragment);
		assertTrue(choose(activity, 4) instanceof LiveFragment);
		leftMenu(activity).getListView().performItemClick(null, 5, 5);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(stub.server.base() + "/about", web.getStringExtra("url"));

		// home_lay returns to the home fragment and restores its title.
		leftMenu(activity).getView().findViewById(R.id.home_lay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content(activity) instanceof HomeFragment);
		assertEquals("布拉德尼亚新闻", text(activity.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void theLeftMenuShowsTheWeather() throws Exception {
		MainActivity activity = start();
		View menu = leftMenu(activity).getView();
		// Weather loads separately from the feed, so the test waits for the temperature text.
		until(() -> text(menu, R.id.temperature).length() > 0);
		assertEquals("海州", text(menu, R.id.city));
		assertEquals("3℃~11℃", text(menu, R.id.temperature));
		assertEquals(R.drawable._01, shadowOf(((ImageView) menu.findViewById(R.id.weather_img)).getDrawable()).getCreatedFromResId());

		offline();
		// Offline, a new activity still shows the temperature that the first one received.
		View cached = leftMenu(start()).getView();
		assertEquals("3℃~11℃", text(cached, R.id.temperature));
	}

	@Test
	public void aWeatherErrorLeavesTheFields() throws Exception {
		// Replacing the weather data with an empty array makes the weather load fail. The city
		// stays, the temperature stays empty, and a toast reports the failure.
		stub.server.data().add("weather", new com.google.gson.JsonArray());
		View menu = leftMenu(start()).getView();
		untilToast("天气数据获取失败!");
		assertEquals("海州", text(menu, R.id.city));
		assertEquals("", text(menu, R.id.temperature));
	}

	@Test
	public void feedRowsOpenByKindAndRefresh() throws Exception {
		MainActivity activity = start();
		ListView feed = list(activity);
		// Targets for positions 2 to 5 while logged out. Position 3 opens login first, and after
		// logIn the same row opens its registration page.
		String[] expected = { ".fragment.ui.NewsArticleActivity /article/content", ".fragment.ui.LoginActivity null",
				".fragment.ui.NewsArticleActivity /article/content", ".fragment.ui.VideoPlayActivity /video/content" };
		for (int i = 0; i < expected.length; i++) {
			feed.performItemClick(null, i + 2, i + 2);
			assertEquals(expected[i], opened(activity));
		}
		NewsArticleActivityTest.logIn();
		feed.performItemClick(null, 3, 3);
		assertEquals(".fragment.ui.RegDetailActivity null", opened(activity));
		feed.performItemClick(null, 10, 10);
		assertEquals(".fragment.ui.ImageInfoActivity /images/content", opened(activity));

		// Retitling the item with key l1 on the server and pulling must update the row at position
		// 2.
		for (JsonElement item : stub.server.data().getAsJsonArray("items")) {
			if (item.getAsJsonObject().get("key").getAsString().equals("l1")) {
				item.getAsJsonObject().addProperty("title", "直播：彩排改期");
			}
		}
		pull(feed);
		until(() -> row(feed, 2).equals("直播：彩排改期"));
	}

	@Test
	public void theNewsListPagesByChannel() throws Exception {
		MainActivity activity = start();
		View news = choose(activity, 1).getView();
		ListView list = list(activity);
		// Three channel tabs.
		assertEquals(3, ((ViewGroup) news.findViewById(R.id.mRadioGroup_content)).getChildCount());
		until(() -> "本地新闻第1条：新桥通车".equals(text(news, R.id.tvSlideTitle)));
		pull(list);
		// After a pull, the list starts at the fourth local item and no longer holds the first, so
		// a refresh replaces rows instead of appending.
		until(() -> rows(list).startsWith("本地新闻第4条：公园开放,"));
		assertFalse(rows(list).contains("新桥通车"));
		// Selecting near the end starts a load-more. split drops the trailing empty entry, so the
		// length is the title count, 11. The next attempt gets the no-more toast.
		list.setSelection(list.getCount() - 2);
		until(() -> rows(list).split(",").length == 11);
		list.setSelection(list.getCount() - 2);
		untilToast("已经加载完了,没有了哦!");
		list.performItemClick(null, 2, 2);
		assertEquals(".fragment.ui.NewsArticleActivity /article/content", opened(activity));

		((ViewGroup) news.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
		// The second tab, and a channel picked from the more-columns popup grid, each load their
		// own rows.
		until(() -> rows(list).contains("小区加装电梯"));
		news.findViewById(R.id.button_more_columns).performClick();
		GridView channels = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.gvType);
		channels.performItemClick(null, 2, 2);
		until(() -> rows(list).contains("篮球联赛开赛"));

		settle();
		// Offline, a new activity's news list still starts with the local channel's refreshed
		// first page.
		offline();
		HandApplication.appConfigDao = SharePreferenceUtil.getConfig();
		MainActivity again = start();
		choose(again, 1);
		until(() -> rows(list(again)).startsWith("本地新闻第4条：公园开放,"));
	}

	@Test
	public void aNewsListShowsOnlyTheLatestTabAndEndsAFailedPage() throws Exception {
		MainActivity activity = start();
		ViewGroup tabs = (ViewGroup) choose(activity, 1).getView().findViewById(R.id.mRadioGroup_content);
		ListView list = list(activity);
		synchronized (stub.server) { // the first tab's reply comes after the second tab was chosen
			tabs.getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			tabs.getChildAt(2).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		until(() -> rows(list).contains("篮球联赛开赛"));
		settle();
		// Only the last chosen tab's rows remain, and its title appears once, so the held reply
		// neither shows nor duplicates.
		assertFalse(rows(list).contains("小区加装电梯"));
		assertEquals(rows(list).indexOf("篮球联赛开赛"), rows(list).lastIndexOf("篮球联赛开赛"));

		tabs.getChildAt(0).performClick();
		until(() -> rows(list).startsWith("本地新闻第4条：公园开放,"));
		settle();
		ShadowToast.reset();
		// With the server stopped, a load-more fails. A toast appears and the footer folds back to
		// negative top padding.
		stub.server.stop();
		list.setSelection(list.getCount() - 2);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertTrue(footer.getPaddingTop() < 0);

		offline();
		// Offline, scrolling to the top and pulling keeps the first tab's rows.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(list);
		until(() -> rows(list).startsWith("本地新闻第4条：公园开放,"));
	}

	@Test
	public void aPictureListShowsTheLatestRequest() throws Exception {
		JsonArray items = stub.server.data().getAsJsonArray("items");
		// Twelve copies of item 20 with fresh keys and titles give the picture list more to page.
		// The street channel adds a further tab.
		for (int i = 0; i < 12; i++) {
			JsonObject photo = items.get(20).getAsJsonObject().deepCopy();
			photo.addProperty("key", "gx" + i);
			photo.addProperty("title", "组图" + i);
			items.add(photo);
		}
		JsonObject street = new JsonObject();
		street.addProperty("key", "street");
		street.addProperty("name", "街拍");
		stub.server.data().getAsJsonArray("modules").get(2).getAsJsonObject().getAsJsonArray("listChannels").add(street);
		MainActivity activity = start();
		View pictures = choose(activity, 2).getView();
		ListView list = list(activity);
		String firstPage = rows(list);
		synchronized (stub.server) { // a pull to refresh comes while more rows load
			// A load-more starts at the end. Then a pull at the top starts a refresh, because a
			// refresh does not wait for a running load.
			list.setSelection(list.getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			list.setSelection(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			pull(list);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		// the refreshed first page leads; a second page that the server answers after it may follow
		assertTrue(rows(list).startsWith(firstPage));

		// Offline, the new tab shows the empty-channel toast and, even after scrolling, no rows.
		offline();
		((ViewGroup) pictures.findViewById(R.id.mRadioGroup_content)).getChildAt(1).performClick();
		untilToast("该栏目下,暂时没有信息!");
		list.scrollListBy(list.getHeight());
		assertEquals("", rows(list));
	}

	@Test
	public void pictureVideoAndLiveListsOpenTheirPages() throws Exception {
		MainActivity activity = start();
		choose(activity, 2);
		// The first picture title is kept to compare with the offline start.
		String pictures = row(list(activity), 1);
		list(activity).performItemClick(null, 1, 1);
		assertEquals(".fragment.ui.ImageInfoActivity /images/content", opened(activity));
		choose(activity, 3);
		list(activity).performItemClick(null, 1, 1);
		assertEquals(".fragment.ui.VideoPlayActivity /video/content", opened(activity));
		View live = choose(activity, 4).getView();
		// The live module hides its column strip.
		assertEquals(View.GONE, live.findViewById(R.id.rl_column).getVisibility());

		offline();
		HandApplication.appConfigDao = SharePreferenceUtil.getConfig();
		// Offline, a new activity's picture list shows the same first row.
		MainActivity again = start();
		choose(again, 2);
		assertEquals(pictures, row(list(again), 1));
	}

	@Test
	public void theRightMenuOpensTheUsersPages() throws Exception {
		MainActivity activity = start();
		RightMenuFragment menu = (RightMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_menu);
		assertEquals("立即登录", text(menu.getView(), R.id.txtName));
		menu.getView().findViewById(R.id.layPerson).performClick();
		assertEquals(".fragment.ui.LoginActivity null", opened(activity));
		AdapterView<?> grid = (AdapterView<?>) menu.getView().findViewById(R.id.gvLeftMenu);
		// Logged out, entries that need an account lead to login, while search and vote open
		// directly.
		String[] loggedOut = { "Login", "Login", "Search", "Login", "Login", "Vote" };
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(".fragment.ui." + loggedOut[i] + "Activity null", opened(activity));
		}

		// Logging in, saving the account and calling onResume refresh the menu's name and its
		// targets.
		NewsArticleActivityTest.logIn();
		SharePreferenceUtil.saveAccount(HandApplication.user);
		menu.onResume();
		assertEquals("老读者", text(menu.getView(), R.id.txtName));
		menu.getView().findViewById(R.id.layPerson).performClick();
		assertEquals(".fragment.ui.PersonActivity null", opened(activity));
		String[] loggedIn = { "MyComment", "MyFavourite", "Search", "Reg", "Baoliao", "Vote" };
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(".fragment.ui." + loggedIn[i] + "Activity null", opened(activity));
		}
	}

	@Test
	public void aRecreatedScreenShowsTheWeatherAndTellsALostNetwork() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> list(controller.get()) != null && list(controller.get()).getCount() > 3);
		// recreate destroys and rebuilds the activity; the rebuilt left menu must show the weather
		// again.
		controller.recreate();
		MainActivity activity = controller.get();
		until(() -> leftMenu(activity) != null && leftMenu(activity).getView() != null
				&& text(leftMenu(activity).getView(), R.id.temperature).length() > 0);
		assertEquals("海州", text(leftMenu(activity).getView(), R.id.city));
		offline();
		// A connectivity broadcast sent while offline must produce the net_err toast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		untilToast(RuntimeEnvironment.getApplication().getString(R.string.net_err));
	}
}
