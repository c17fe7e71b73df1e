/*
 * Runs the whole app under Robolectric against a NewsServer, prints what the main screen shows and
 * saves a picture of it. Const.HTTP_HEAD is set to the server's base address before MainActivity
 * is built, so the address is in place when the activity starts. The test polls until the feed
 * ListView exists and holds at least four rows, then prints the title, every entry of the
 * left-menu list and the grid, and each article row of the feed. It then draws the window's decor
 * view into an ARGB bitmap, writes it as PNG under target/ and stops the server.
 */
package com.bradania.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradania.app.fragment.LeftMenuFragment;
import com.bradania.app.fragment.bean.ArticleListDao;
import com.bradania.app.fragment.bean.NavDrawerItem;

import java.io.FileOutputStream;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app against stubs/server, prints the main screen and saves a screenshot
 * (target/start-screen.png). Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		// The port the server really listens on is read back through server.base(), never from the
		// argument.
		NewsServer server = NewsServer.start(0);
		Const.HTTP_HEAD = server.base();
		System.out.println("news server: " + server.base());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView feed = null;
		// Up to 500 rounds of 20 ms sleep plus 20 ms of looper time, about 10 s of looper time.
		// The loop stops early once the list is found with four or more rows. Nothing is asserted
		// here: if the condition never holds, the loop ends and feed keeps whatever it last found.
		for (int i = 0; i < 500 && (feed == null || feed.getCount() < 4); i++) {
			Thread.sleep(20);
			// The sleep gives background threads real time. idleFor then advances the paused main
			// looper's clock and runs the tasks that have come due, so replies posted to the UI
			// reach the views.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			feed = (ListView) activity.findViewById(R.id.list_view);
		}
		System.out.println("title: " + ((TextView) activity.findViewById(R.id.title)).getText());
		ListView modules = ((LeftMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.left_menu))
				.getListView();
		for (int i = 0; i < modules.getCount(); i++) {
			System.out.println("left menu: " + ((NavDrawerItem) modules.getItemAtPosition(i)).getTitle());
		}
		GridView mine = (GridView) activity.findViewById(R.id.gvLeftMenu);
		for (int i = 0; i < mine.getCount(); i++) {
			System.out.println("right menu: " + ((NavDrawerItem) mine.getItemAtPosition(i)).getTitle());
		}
		for (int i = 0; i < feed.getCount(); i++) {
			// Only ArticleListDao rows are printed. Rows of any other type are skipped.
			if (feed.getItemAtPosition(i) instanceof ArticleListDao) {
				ArticleListDao item = (ArticleListDao) feed.getItemAtPosition(i);
				System.out.println("feed: [" + item.getInfo_class() + "] " + item.getTitle());
			}
		}

		View screen = activity.getWindow().getDecorView();
		// createBitmap rejects a width or height of zero, so the decor view must already be laid
		// out at this point.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must already
		// exist for the stream to open.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start-screen.png");
		server.stop();
	}
}
