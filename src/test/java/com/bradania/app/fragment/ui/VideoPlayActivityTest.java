/*
 * Opens the video screen with key v1 and the /video/content API, and waits for the title loaded
 * from the stub server. It checks that the title appears in both title views and that the
 * VideoView plays the media path on the server's base address. The full-screen button must pass
 * that path and the title on as the videopath and title extras, the ones VideoFullPlayActivity's
 * own test supplies.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradania.app.R;
import com.bradania.app.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	@Test
	public void playsTheVideoAndGoesFullScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("key", "v1")
				.putExtra("content_api", "/video/content");
		VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.video_title);
		// The title stays empty until the server's reply has been handled.
		until(() -> title.getText().length() > 0);
		assertEquals("新闻联播本地版", title.getText().toString());
		assertEquals("新闻联播本地版", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		String path = stub.server.base() + "/media/v1.mp4";
		assertEquals(path, shadowOf((VideoView) activity.findViewById(R.id.vv_video)).getVideoURIString());

		activity.findViewById(R.id.btn_full).performClick();
		Intent full = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoFullPlayActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(path, full.getStringExtra("videopath"));
		assertEquals("新闻联播本地版", full.getStringExtra("title"));
	}
}
