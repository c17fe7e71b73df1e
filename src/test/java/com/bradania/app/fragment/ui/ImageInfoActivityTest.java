package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.logIn;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bradania.app.R;
import com.bradania.app.StubServer;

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
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageInfoActivity.class).putExtra("key", "g1")
				.putExtra("content_api", "/images/content");
		ImageInfoActivity activity = Robolectric.buildActivity(ImageInfoActivity.class, intent).setup().get();
		until(() -> "1".equals(text(activity, R.id.text_cur_page)));
		assertEquals("/4", text(activity, R.id.text_total_page));
		assertEquals("海边日出 第1张", text(activity, R.id.image_title));
		assertEquals("0跟帖", text(activity, R.id.txt_comment));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals("3", text(activity, R.id.text_cur_page));
		assertEquals("海边日出 第3张", text(activity, R.id.image_title));

		activity.findViewById(R.id.collect).performClick();
		untilToast("收藏成功");
		assertTrue(stub.get("/user/collect?user_openid=u1001").contains("\"g1\""));
		assertEquals(R.drawable.img_collected,
				shadowOf(((ImageView) activity.findViewById(R.id.collect)).getDrawable()).getCreatedFromResId());
	}
}
