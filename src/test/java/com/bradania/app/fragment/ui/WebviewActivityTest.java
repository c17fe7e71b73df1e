/*
 * Checks that WebviewActivity shows the title extra and loads the url extra. It also checks that
 * an entry of ServerFragment's service grid and a button of AllMediaFragment start WebviewActivity
 * with a title and a URL. Each fragment is hosted in a bare FragmentActivity, and assertOpened
 * reads the next Intent that activity started.
 */
package com.bradania.app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.bradania.app.R;
import com.bradania.app.fragment.AllMediaFragment;
import com.bradania.app.fragment.ServerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	@Test
	public void loadsTheUrlUnderItsTitle() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("url", "http://localhost/page").putExtra("title", "Page");
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		assertEquals("Page", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("http://localhost/page", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	private FragmentActivity host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment at once, so its view exists by the time host returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	private static void assertOpened(FragmentActivity activity, String title, String url) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(title, next.getStringExtra("title"));
		assertEquals(url, next.getStringExtra("url"));
	}

	@Test
	public void serviceGridAndMediaButtonsOpenTheirPages() {
		ServerFragment server = new ServerFragment();
		FragmentActivity activity = host(server);
		GridView grid = (GridView) server.getView().findViewById(R.id.gvLeftMenu);
		// The grid has 13 entries; item 2 is clicked with the view its adapter builds for that
		// position.
		assertEquals(13, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertOpened(activity, "违章查询", "http://www.lygjg.net/");

		AllMediaFragment media = new AllMediaFragment();
		// The media fragment gets a new host activity, so the next started Intent is read from
		// that one.
		activity = host(media);
		media.getView().findViewById(R.id.btn_lw).performClick();
		assertOpened(activity, "连网", "http://www.lyg01.net/");
	}
}
