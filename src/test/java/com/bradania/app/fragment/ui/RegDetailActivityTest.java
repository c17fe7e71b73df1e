/*
 * Tests RegDetailActivity against the StubServer rule. A JUnit rule wraps the @Before methods, so
 * the server is already running when configAndUser() fetches /app/config into
 * HandApplication.appConfigDao. The same method sets a user that has an email and a mobile number.
 * open() starts the screen with an "activityId" extra and waits for its title. The first test
 * signs up, then checks that a second sign-up and an empty note are both refused. The second test
 * checks that an ended event disables the button.
 */
package com.bradania.app.fragment.ui;

import static com.bradania.app.StubServer.until;
import static com.bradania.app.StubServer.untilToast;
import static com.bradania.app.fragment.ui.NewsArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.bradania.app.fragment.bean.AppConfigDao;
import com.bradania.app.fragment.bean.UserDao;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegDetailActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	@Before
	public void configAndUser() throws Exception {
		// The stub is read with the app's token header, then parsed as the app would parse it.
		HandApplication.appConfigDao = new Gson().fromJson(stub.get("/app/config"), AppConfigDao.class);
		HandApplication.user = new Gson().fromJson(
				"{\"openid\":\"u1001\",\"likename\":\"老读者\",\"email\":\"r@example.com\",\"mobile\":\"138\"}", UserDao.class);
	}

	private static RegDetailActivity open(String key) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegDetailActivity.class).putExtra("activityId", key);
		RegDetailActivity activity = Robolectric.buildActivity(RegDetailActivity.class, intent).setup().get();
		until(() -> text(activity, R.id.txtTitle).length() > 0);
		return activity;
	}

	@Test
	public void signsUpOnce() throws Exception {
		RegDetailActivity activity = open("e1");
		assertEquals("亲子读书会报名", text(activity, R.id.txtTitle));
		assertEquals("参与人数：12", text(activity, R.id.txtCount));
		assertEquals("文化馆 2026-12-14 12:00", text(activity, R.id.txtAuthor));
		// Only the format is checked: two date-times joined by " ~ ".
		assertTrue(text(activity, R.id.txtTime).matches("报名时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d ~ \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The note must come prefilled with the user's nickname.
		assertTrue(text(activity, R.id.edtNote).startsWith("昵称:老读者"));

		activity.findViewById(R.id.btnOK).performClick();
		untilToast("报名成功");
		// The participant count must rise by one, from 12 to 13, after the sign-up succeeds.
		assertEquals("参与人数：13", text(activity, R.id.txtCount));
		activity.findViewById(R.id.btnOK).performClick();
		// The same user signing up a second time gets a refusal toast.
		untilToast("您已经报过名了");

		((EditText) activity.findViewById(R.id.edtNote)).setText("");
		activity.findViewById(R.id.btnOK).performClick();
		// Clearing the note must block the request with its own toast.
		untilToast("报名备注不可为空!");
	}

	@Test
	public void anEndedEventTakesNoSignUp() throws Exception {
		RegDetailActivity activity = open("e2");
		// For e2 the button must show the ended text and be disabled.
		assertEquals("该活动已结束", text(activity, R.id.btnOK));
		assertFalse(activity.findViewById(R.id.btnOK).isEnabled());
	}
}
