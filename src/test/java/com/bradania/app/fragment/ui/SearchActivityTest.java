/*
 * Drives the search screen and its results screen under Robolectric, with the stub server from the
 * rule answering requests. The first test uses the search helper to check blank input, the key
 * handed on, and the history. The history is kept in shared preferences and shown again in the
 * keyword cloud. The other tests open SearchDetailActivity directly with a searchKey extra and
 * count rows without the list's header and footer.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.bradania.app.view.KeywordsFlow;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	/**
	 * getNextStartedActivity gives null when the click started nothing, which is how the
	 * blank-input case is detected.
	 */
	private static Intent search(SearchActivity activity, String word) {
		((EditText) activity.findViewById(R.id.edtSearch)).setText(word);
		activity.findViewById(R.id.btnSearch).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void searchesAndKeepsTheHistory() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertNull(search(activity, "  "));
		assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());

		Intent detail = search(activity, "日出");
		assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("日出", detail.getStringExtra("searchKey"));
		// Searching the same word twice must leave it in the history once: the expected string
		// holds the word a single time, followed by a comma.
		search(activity, "日出");
		assertEquals("日出,", RuntimeEnvironment.getApplication().getSharedPreferences("history_strs", Context.MODE_PRIVATE)
				.getString("history", ""));

		// A fresh activity reads the history back; the searched word is the first child of the
		// keyword cloud, and clicking it searches again.
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		KeywordsFlow cloud = (KeywordsFlow) activity.findViewById(R.id.frameLayout1);
		TextView keyword = (TextView) cloud.getChildAt(0);
		assertEquals("日出", keyword.getText().toString());
		keyword.performClick();
		assertEquals("日出", shadowOf(activity).getNextStartedActivity().getStringExtra("searchKey"));
	}

	private static SearchDetailActivity results(String key) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class).putExtra("searchKey", key);
		return Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
	}

	/** The rows between the list's own header and footer. */
	private static int rows(ListView list) {
		// getCount includes the header and footer views, so a count of 12 means 10 data rows.
		return list.getCount() - 2;
	}

	private static void pull(ListView list) {
		// A synthetic drag 590 pixels downwards, from y 10 to 600 in one move within 20 ms; the
		// test below expects it to reload the first page.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	@Test
	public void pagesRefreshesAndReportsNoMatch() throws Exception {
		ListView list = (ListView) results("本地新闻").findViewById(R.id.list_view);
		// The first page holds 10 rows. Selecting position getCount minus 2, the last data row,
		// scrolls to the end, and 3 more rows arrive, so the search finds 13 items in all.
		until(() -> rows(list) == 10);
		list.setSelection(list.getCount() - 2);
		until(() -> rows(list) == 13);
		list.setSelection(list.getCount() - 2);
		untilToast("未搜索到新闻数据,请确认您的输入!");
		// Adds a copy of the first item under a new key; the count of 14 after the refresh shows
		// the new search reads the changed data.
		JsonObject added = stub.server.data().getAsJsonArray("items").get(0).getAsJsonObject().deepCopy();
		added.addProperty("key", "a99");
		stub.server.data().getAsJsonArray("items").add(added);
		list.setSelection(0);
		// Advancing the main looper clock by 100 ms lets work posted by the scroll to the top run
		// before the drag starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pull(list);
		until(() -> rows(list) == 10);
		list.setSelection(list.getCount() - 2);
		until(() -> rows(list) == 14);

		results("zzz");
		untilToast("未搜索到新闻数据,请确认您的输入!");
	}

	private static String opened(String key) throws Exception {
		SearchDetailActivity activity = results(key);
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		until(() -> rows(list) > 0);
		// Position 1 is the first data row, because position 0 is the header.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getStringExtra("content_api") + " "
				+ next.getStringExtra("activityId");
	}

	@Test
	public void aResultOpensThePageOfItsKind() throws Exception {
		// Each expected string is the started activity's short class name, its content_api extra
		// and its activityId extra, with null for an absent extra; the event row needs a login
		// first.
		assertEquals(".fragment.ui.NewsArticleActivity /article/content null", opened("通车"));
		assertEquals(".fragment.ui.ImageInfoActivity /images/content null", opened("日出"));
		assertEquals(".fragment.ui.VideoPlayActivity /video/content null", opened("航拍"));
		assertEquals(".fragment.ui.LoginActivity null null", opened("读书会"));
		until(() -> ShadowToast.showedToast("请先登录!"));
		NewsArticleActivityTest.logIn();
		assertEquals(".fragment.ui.RegDetailActivity null e1", opened("读书会"));
	}
}
