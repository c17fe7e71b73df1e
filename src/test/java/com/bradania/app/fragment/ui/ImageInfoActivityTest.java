/*
 * Tests ImageInfoActivity against the StubServer rule, reusing logIn and text from
 * NewsArticleActivityTest. loaded() builds the activity with "key" and "content_api" extras and
 * runs the main looper until content_lay becomes visible. The first test pages the ViewPager,
 * collects the gallery, and then checks both the stub's collect list and the drawable on the
 * collect button. The second test first empties one gallery in the stub's live data, then stops
 * the server before loading another gallery. It checks that button clicks start no activity.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.logIn;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageInfoActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void browsesAGalleryAndCollectsIt() throws Exception {
		logIn();
		ImageInfoActivity activity = loaded("g1");
		assertEquals("1", text(activity, R.id.text_cur_page));
		assertEquals("/4", text(activity, R.id.text_total_page));
		assertEquals("海边日出 第1张", text(activity, R.id.image_title));
		assertEquals("0跟帖", text(activity, R.id.txt_comment));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3", text(activity, R.id.text_cur_page));
		assertEquals("海边日出 第3张", text(activity, R.id.image_title));

		activity.findViewById(R.id.collect).performClick();
		untilToast("收藏成功");
		// The match includes the quotes, so a key such as "g10" would not satisfy it.
		assertTrue(stub.get("/user/collect?user_openid=u1001").contains("\"g1\""));
		// getCreatedFromResId reports which drawable resource the ImageView now holds after the
		// collect call.
		assertEquals(R.drawable.img_collected,
				shadowOf(((ImageView) activity.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
	}

	private static ImageInfoActivity loaded(String key) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageInfoActivity.class).putExtra("key", key)
				.putExtra("content_api", "/images/content");
		ImageInfoActivity activity = Robolectric.buildActivity(ImageInfoActivity.class, intent).setup().get();
		// A visible content_lay is the only readiness signal. until() fails the test after 500
		// rounds.
		until(() -> activity.findViewById(R.id.content_lay).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void aGalleryNotLoadedOrWithoutPicturesLeavesItsButtons() throws Exception {
		logIn();
		// Edits the stub's in-memory data before the activity fetches anything: the "gallery"
		// field of items[19] becomes an empty JSON array.
		stub.server.data().getAsJsonArray("items").get(19).getAsJsonObject().add("gallery", new JsonArray());
		ImageInfoActivity empty = loaded("g1");
		empty.findViewById(R.id.send).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());

		// With the server stopped, the next load fails. loaded() still waits for content_lay, so
		// this test relies on the layout being shown after a failed load too.
		stub.server.stop();
		ImageInfoActivity failed = loaded("g2");
		for (int button : new int[] { R.id.zan, R.id.collect, R.id.txt_comment, R.id.send }) {
			failed.findViewById(button).performClick();
		}
		// One check covers all four clicks, because any activity started by them would make this
		// non-null.
		assertNull(shadowOf(failed).getNextStartedActivity());
	}
}
