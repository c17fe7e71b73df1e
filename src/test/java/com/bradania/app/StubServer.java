package com.bradania.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowToast;

/** Starts stubs/server for one test and points Const.HTTP_HEAD at it; waits on the main looper. */
public class StubServer extends ExternalResource {

	public NewsServer server;

	@Override
	protected void before() throws Throwable {
		server = NewsServer.start(0);
		Const.HTTP_HEAD = server.base();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** A GET on the stub, as the app sends it; the reply body. */
	public String get(String pathAndQuery) throws Exception {
		java.net.URLConnection conn = new java.net.URL(server.base() + pathAndQuery).openConnection();
		conn.setRequestProperty("TOKEN", Const.APPTOKEN);
		try (java.util.Scanner in = new java.util.Scanner(conn.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	public static void untilToast(String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Runs the main looper until the condition holds (or fails after 10 s). */
	public static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}
}
