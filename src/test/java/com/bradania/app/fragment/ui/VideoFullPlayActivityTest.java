/*
 * Opens the full-screen player with a video path, a title and a start position. It checks the
 * VideoView's URI and state through its Robolectric shadow, then the title field and the time text
 * in the popup control. The pause button must toggle both its label and the video state. The test
 * ends by destroying the activity and waiting until no thread runs code of the activity's nested
 * classes.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.bradania.app.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoFullPlayActivityTest {

	@Test
	public void playsWithTitleTimeAndPauseButton() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFullPlayActivity.class)
				.putExtra("videopath", "http://127.0.0.1/v.mp4").putExtra("title", "Flood news").putExtra("seekprogress", 5000);
		ActivityController<VideoFullPlayActivity> controller = Robolectric.buildActivity(VideoFullPlayActivity.class, intent).setup();
		VideoFullPlayActivity activity = controller.get();
		VideoView video = (VideoView) activity.findViewById(R.id.vv_video);
		ShadowVideoView shadowVideo = shadowOf(video);
		assertEquals("http://127.0.0.1/v.mp4", shadowVideo.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		assertEquals("Flood news", activity.title.getText().toString());

		// Calling the prepared listener by hand stands in for the media becoming ready; the touch
		// that follows opens the control popup read below.
		shadowVideo.getOnPreparedListener().onPrepared(null);
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		View control = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView time = (TextView) control.findViewById(R.id.video_time);
		// The time text is filled later. Sleeping lets other threads run, and idling runs what
		// they posted to the main looper, for at most 100 rounds of 20 ms.
		for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d/\\d\\d:\\d\\d"));

		Button pause = (Button) control.findViewById(R.id.btn_pause);
		pause.performClick();
		assertEquals("继续", pause.getText().toString());
		assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
		pause.performClick();
		assertEquals("暂停", pause.getText().toString());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		controller.destroy(); // its popups go before their hide timer fires in a later test
		// Scans the stack of every live thread for frames of classes named after the activity plus
		// a dollar sign, so any worker it started has ended before the next test.
		until(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(VideoFullPlayActivity.class.getName() + "$"))));
	}
}
