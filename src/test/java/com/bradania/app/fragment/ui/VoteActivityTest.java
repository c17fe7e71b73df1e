/*
 * Tests the vote screens against the stub server: the vote list, the newer detail screen with its
 * option and ranking tabs, the search popup, sharing, the option screen that casts a vote, and the
 * older single-page vote screen. Helpers open a vote from the list, read a row of the fragment in
 * R.id.realcontent as title plus count, and run one search from the popup, returning the latest
 * toast.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.logIn;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.google.gson.Gson;

import java.util.Map;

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
public class VoteActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	@Before
	public void config() throws Exception {
		// The app config fetched from /app/config is parsed with Gson into a static field, so it
		// is set afresh before each test.
		HandApplication.appConfigDao = new Gson().fromJson(stub.get("/app/config"), AppConfigDao.class);
	}

	private static VoteDetailNewActivity openVote() throws Exception {
		VoteActivity list = Robolectric.buildActivity(VoteActivity.class).setup().get();
		ListView votes = (ListView) list.findViewById(R.id.list_view);
		// Once the list counts 4 entries, position 1 is clicked; the Intent started carries the
		// vote key and title and is replayed into a new VoteDetailNewActivity.
		until(() -> votes.getCount() == 4);
		votes.performItemClick(null, 1, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals("vt1", intent.getStringExtra("voteId"));
		assertEquals("最美乡村教师评选", intent.getStringExtra("title"));
		VoteDetailNewActivity activity = Robolectric.buildActivity(VoteDetailNewActivity.class, intent).setup().get();
		// Returns only once the fragment in R.id.realcontent exists, so callers can read its
		// adapter at once.
		until(() -> tab(activity) != null);
		return activity;
	}

	private static Fragment tab(VoteDetailNewActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.realcontent);
	}

	@SuppressWarnings("unchecked")
	private static String row(VoteDetailNewActivity activity, int position) {
		// Each adapter item is a map of strings; the result joins its title and count fields with
		// a space.
		Map<String, String> row = (Map<String, String>) ((ListFragment) tab(activity)).getListAdapter().getItem(position);
		return row.get("title") + " " + row.get("count");
	}

	@Test
	public void browsesTheOptionsAndTheRanking() throws Exception {
		VoteDetailNewActivity activity = openVote();
		assertEquals("王老师 票数：12", row(activity, 0));
		// The tab behind contacts_layout orders the options by count, highest first: 李老师 moves to
		// the top, ahead of the options with 12 and 7 votes.
		activity.findViewById(R.id.contacts_layout).performClick();
		until(() -> row(activity, 0).startsWith("李老师"));
		assertEquals("王老师 票数：12", row(activity, 1));
		assertEquals("赵老师 票数：7", row(activity, 2));

		((ListFragment) tab(activity)).getListView().performItemClick(null, 0, 0);
		// Clicking the top ranking row starts VoteInformationActivity for option vt1-2, and that
		// screen shows its number.
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals("vt1-2", info.getStringExtra("itemkey"));
		assertEquals("编号：2", text(Robolectric.buildActivity(VoteInformationActivity.class, info).setup().get(), R.id.vote_num));
	}

	/** Searches the search tab for a name; the toast it gives. */
	private static String searchFor(VoteDetailNewActivity activity, String name) throws Exception {
		// The search field lives in a popup window, reached through the application shadow's
		// latest popup once the news_layout click has shown it.
		activity.findViewById(R.id.news_layout).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.edtSearch)).setText(name);
		popup.findViewById(R.id.btnSearch).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void aVoteWithoutOptionsOrNotLoadedIsEmpty() throws Exception {
		// For the unknown key vt9 the fragment still appears, with an empty adapter, and any
		// search reports that no such option exists.
		Intent unknown = new Intent(RuntimeEnvironment.getApplication(), VoteDetailNewActivity.class).putExtra("voteId", "vt9");
		VoteDetailNewActivity empty = Robolectric.buildActivity(VoteDetailNewActivity.class, unknown).setup().get();
		until(() -> tab(empty) != null);
		assertEquals(0, ((ListFragment) tab(empty)).getListAdapter().getCount());
		assertEquals("没有此选手", searchFor(empty, "老"));

		// With the server stopped the load ends in an error toast; switching to the options tab
		// through message_layout must still give an empty list and the same no-match search
		// result.
		stub.server.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteDetailNewActivity.class).putExtra("voteId", "vt1");
		VoteDetailNewActivity activity = Robolectric.buildActivity(VoteDetailNewActivity.class, intent).setup().get();
		until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("数据获取异常"));
		activity.findViewById(R.id.message_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListFragment) tab(activity)).getListAdapter().getCount());
		assertEquals("没有此选手", searchFor(activity, "老"));
	}

	@Test
	public void aVoteAnsweringAfterTheScreenWasLeftStillShowsItsOptions() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteDetailNewActivity.class).putExtra("voteId", "vt1");
		ActivityController<VoteDetailNewActivity> controller = Robolectric.buildActivity(VoteDetailNewActivity.class, intent);
		synchronized (stub.server) { // the reply comes once the screen went to the background
			controller.setup().pause().saveInstanceState(new Bundle()).stop();
		}
		// Once the lock is released, the reply reaches a stopped activity whose state was saved,
		// and the options tab must still appear with the first option.
		until(() -> tab(controller.get()) != null);
		assertEquals("王老师 票数：12", row(controller.get(), 0));
	}

	@Test
	public void findsAnOptionByNumberOrName() throws Exception {
		VoteDetailNewActivity activity = openVote();
		activity.findViewById(R.id.news_layout).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText box = (EditText) popup.findViewById(R.id.edtSearch);
		// Each case is the text typed and the option title expected, or null when nothing may
		// open. A number matches an option's number, part of a name matches the first option in
		// list order, and 0, 99 or an absent name match nothing.
		String[][] cases = { { "2", "李老师" }, { "老", "王老师" }, { "0", null }, { "99", null }, { "张", null } };
		for (String[] c : cases) {
			// Reset so that the toast checked belongs to this search and not to an earlier case.
			ShadowToast.reset();
			box.setText(c[0]);
			popup.findViewById(R.id.btnSearch).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (c[1] == null) {
				assertNull(c[0], next);
				assertEquals("没有此选手", ShadowToast.getTextOfLatestToast());
			} else {
				assertEquals(c[1], next.getStringExtra("votetitle"));
				assertEquals("vt1", next.getStringExtra("votekey"));
			}
		}
		box.setText("");
		popup.findViewById(R.id.btnSearch).performClick();
		assertEquals("您输入的结果为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesTheVote() throws Exception {
		VoteDetailNewActivity activity = openVote();
		activity.findViewById(R.id.share_layout).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The share click starts a chooser; the Intent it wraps under EXTRA_INTENT holds the text,
		// which begins with the vote title and a space.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("最美乡村教师评选 "));
	}

	private static VoteInformationActivity option(String isvoted) {
		// Builds the option screen straight from extras, with 30 votes and isvoted as given,
		// without going through the list.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteInformationActivity.class)
				.putExtra("votetitle", "李老师").putExtra("votecount", 30).putExtra("isvoted", isvoted)
				.putExtra("votekey", "vt1").putExtra("itemkey", "vt1-2").putExtra("votedetail", "<p>x</p>");
		return Robolectric.buildActivity(VoteInformationActivity.class, intent).setup().get();
	}

	@Test
	public void votesOnceForAnOption() throws Exception {
		VoteInformationActivity activity = option("0");
		activity.findViewById(R.id.btn_vote).performClick();
		// Without a login the vote button opens LoginActivity instead of voting.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		logIn();
		activity.findViewById(R.id.btn_vote).performClick();
		untilToast("投票成功");
		// The shown count goes from 30 to 31, and the server's record for option vt1-2 now has
		// count 31 as well; a second vote is refused.
		assertEquals("票数：31", text(activity, R.id.vote_count));
		assertTrue(stub.get("/plugin/vote2-api/content?key=vt1").contains("\"itemkey\":\"vt1-2\",\"title\":\"李老师\",\"content\":\"<p>自费修建图书角。</p>\",\"indexpic\":\"" + stub.server.base() + "/img/pic3.png\",\"count\":31"));
		activity.findViewById(R.id.btn_vote).performClick();
		untilToast("您已经投过票了");

		// An option marked as already voted, isvoted "1", comes with its button disabled.
		assertFalse(option("1").findViewById(R.id.btn_vote).isEnabled());
	}

	@Test
	public void theOlderVoteScreenVotesAndShowsTheCounts() throws Exception {
		// The older VoteDetailActivity shows the time and participant count for vo1 and lists 3
		// options. Voting for the second option raises the participants from 10 to 11, hides the
		// button and gives vo1-2 a count of 4 on the server.
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class).putExtra("voteId", "vo1");
		VoteDetailActivity activity = Robolectric.buildActivity(VoteDetailActivity.class, intent).setup().get();
		until(() -> text(activity, R.id.txtTitle).length() > 0);
		assertEquals("2026-12-01 09:00", text(activity, R.id.txttime));
		assertEquals("参与人数：10", text(activity, R.id.txtNum));
		ListView options = (ListView) activity.findViewById(R.id.list_view);
		assertEquals(3, options.getAdapter().getCount());

		// The adapter builds the row view for position 1 and the test clicks it directly, so the
		// choice goes through the listener the adapter set, without laying the list out.
		options.getAdapter().getView(1, null, options).performClick();
		activity.findViewById(R.id.btn_vote).performClick();
		untilToast("投票成功");
		until(() -> "参与人数：11".equals(text(activity, R.id.txtNum)));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_vote).getVisibility());
		assertTrue(stub.get("/plugin/vote-api/content?key=vo1").contains("\"itemkey\":\"vo1-2\",\"title\":\"图片\",\"count\":4"));

		// The hidden button still takes a click, which ends in the already-voted toast.
		activity.findViewById(R.id.btn_vote).performClick();
		untilToast("您已经投过票了");

		// A second screen built from the same Intent must mark the option view at position 0 as
		// selected.
		VoteDetailActivity again = Robolectric.buildActivity(VoteDetailActivity.class, intent).setup().get();
		until(() -> text(again, R.id.txtTitle).length() > 0);
		ListView reopened = (ListView) again.findViewById(R.id.list_view);
		assertTrue(reopened.getAdapter().getView(0, null, reopened).findViewById(R.id.vote_option).isSelected());
	}
}
