/*
 * Tests the user's list screens and the tip form against the StubServer rule. loaded() waits until
 * a ListView holds the given number of data rows plus two. opens() clicks a position and returns
 * the short class name of the activity that click starts. Each test first creates state through
 * the app, such as a comment sent from CommentActivity or collections made with FavOrDigg. It then
 * opens MyCommentActivity or MyFavouriteActivity to read that state back. The events test needs no
 * login. The tip test feeds two generated PNGs in as picker results and adds a description to the
 * second photo. It then submits the form and reads what the stub recorded. Bimp's static lists are
 * shared by those activities: they are cleared first and expected empty at the end.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.bradania.app.utils.Bimp;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {

	@Rule
	public StubServer stub = new StubServer();

	private static ListView loaded(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		// getCount() includes two entries besides the data rows, so one data row means a count of
		// 3. The tests click data rows from position 1 upward.
		until(() -> list.getCount() == rows + 2);
		return list;
	}

	private static String opens(Activity activity, ListView list, int position) {
		list.performItemClick(null, position, position);
		// If the click starts nothing, getNextStartedActivity returns null and this chain fails
		// the test.
		return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
	}

	@Test
	public void myCommentsShowTheCommentedTitle() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("type", "article")
				.putExtra("id", "a3");
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		((EditText) comment.findViewById(R.id.edt_comment)).setText("菜价确实稳");
		comment.findViewById(R.id.btn_send).performClick();
		untilToast("评论成功");

		// One row is expected: the comment just sent for a3.
		ListView list = loaded(Robolectric.buildActivity(MyCommentActivity.class).setup().get(), 1);
		@SuppressWarnings("unchecked")
		Map<String, String> row = (Map<String, String>) list.getItemAtPosition(1);
		assertEquals("本地新闻第3条：菜价平稳", row.get("title"));
		assertEquals("菜价确实稳", row.get("content"));
	}

	@Test
	public void myFavouritesOpenByKind() throws Exception {
		logIn();
		NewsArticleActivity article = NewsArticleActivityTest.open("a1");
		// FavOrDigg is called directly with kind "images" to collect g1 without opening its
		// gallery screen.
		article.FavOrDigg("COLLECT", "a1", "article");
		untilToast("收藏成功");
		article.FavOrDigg("COLLECT", "g1", "images");
		// The second collect is awaited on the stub rather than by toast, because the toast from
		// the first call could already match.
		until(() -> stub.get("/user/collect?user_openid=u1001").contains("\"g1\""));

		MyFavouriteActivity activity = Robolectric.buildActivity(MyFavouriteActivity.class).setup().get();
		ListView list = loaded(activity, 2);
		// Position 1 is expected to open the article viewer and position 2 the gallery viewer.
		assertEquals(".fragment.ui.NewsArticleActivity", opens(activity, list, 1));
		assertEquals(".fragment.ui.ImageInfoActivity", opens(activity, list, 2));
	}

	@Test
	public void eventsOpenTheirSignUpPage() throws Exception {
		RegActivity activity = Robolectric.buildActivity(RegActivity.class).setup().get();
		ListView list = loaded(activity, 2);
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegDetailActivity.class.getName(), next.getComponent().getClassName());
		// The event's key is handed on in the "activityId" extra.
		assertEquals("e1", next.getStringExtra("activityId"));
	}

	/**
	 * Writes a real 8x8 PNG into the cache directory and returns its file Uri, so the picker
	 * result points at readable image data.
	 */
	private static Uri photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void sendsATipWithTwoPhotos() throws Exception {
		logIn();
		// The lists are static, so entries left by an earlier run would change the photo count.
		Bimp.bmp.clear();
		Bimp.drr.clear();
		BaoliaoActivity activity = Robolectric.buildActivity(BaoliaoActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		for (String name : new String[] { "p1.png", "p2.png" }) {
			activity.findViewById(R.id.btn_photo).performClick();
			// Taking the picker intent removes it from the shadow's queue. receiveResult then
			// delivers RESULT_OK with the file Uri back to the activity, as a gallery pick would.
			Intent pick = shadow.getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(name)));
		}
		ViewGroup thumbs = (ViewGroup) activity.findViewById(R.id.photo_list);
		assertEquals(2, thumbs.getChildCount());
		// Clicking child 1 opens the second photo, and the "ID" extra carries its zero-based
		// index, 1.
		thumbs.getChildAt(1).performClick();
		Intent show = shadow.getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(1, show.getIntExtra("ID", -1));
		ShowImageActivity second = Robolectric.buildActivity(ShowImageActivity.class, show).setup().get();
		((EditText) second.findViewById(R.id.photo_desc)).setText("东头第三盏");
		// Confirming stores the description on photo 1 only, which is why photodesc0 is later ""
		// and photodesc1 holds the text.
		second.findViewById(R.id.photo_bt_enter).performClick();

		// The first submit has no title or content. The stub must record nothing, so tips() stays
		// empty.
		activity.findViewById(R.id.btn_submit).performClick();
		untilToast("标题和内容不能为空!");
		assertEquals(0, stub.server.tips().size());

		((EditText) activity.findViewById(R.id.edt_title)).setText("路灯坏了");
		((EditText) activity.findViewById(R.id.edt_content)).setText("新桥东头的路灯不亮");
		activity.findViewById(R.id.btn_submit).performClick();
		untilToast("爆料成功，感谢您的线索");
		JsonObject tip = stub.server.tips().get(0).getAsJsonObject();
		assertEquals("路灯坏了", tip.get("title").getAsString());
		// The photo count reaches the stub as the string "2", and one photodesc field is sent per
		// photo.
		assertEquals("2", tip.get("photos").getAsString());
		assertEquals("", tip.get("photodesc0").getAsString());
		assertEquals("东头第三盏", tip.get("photodesc1").getAsString());
		// A positive byte count shows that image data came with the tip.
		assertTrue(tip.get("bytes").getAsInt() > 0);
		// After a successful submit, both Bimp lists are expected to be emptied.
		assertTrue(Bimp.bmp.isEmpty() && Bimp.drr.isEmpty());
	}
}
