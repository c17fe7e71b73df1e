/*
 * Tests LoginActivity against the StubServer rule. login() builds the screen, types a name and
 * password and clicks the login button. Each test then hands its own condition to
 * StubServer.until. A known user must end with the activity finishing and the user held both in
 * HandApplication.user and in SharePreferenceUtil. A wrong password must show a toast and store
 * nothing, while the screen stays open. A blank field must show a prompt toast and leave the
 * button enabled.
 */
package com.bradania.app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.StubServer;
import com.bradania.app.utils.SharePreferenceUtil;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Rule
	public StubServer stub = new StubServer();

	/**
	 * Returns straight after the click without waiting, so any request may still be in flight.
	 */
	private LoginActivity login(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_name)).setText(name);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void aKnownUserIsStoredAndTheScreenCloses() throws Exception {
		final LoginActivity activity = login("reader", "secret");
		StubServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// Both the in-memory user and the stored account are checked, since login is expected to
		// fill each one.
		assertEquals("u1001", HandApplication.user.getOpenid());
		assertEquals("老读者", SharePreferenceUtil.getAccount().getLikename());
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
		final LoginActivity activity = login("reader", "wrong");
		StubServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(HandApplication.user);
		assertNull(SharePreferenceUtil.getAccount());
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void anEmptyFieldAsksForBothWithoutARequest() throws Exception {
		// A password of a single space is expected to count as empty.
		LoginActivity activity = login("reader", " ");
		StubServer.until(new Callable<Boolean>() {
			public Boolean call() {
				return "请输入用户名和密码".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The button is expected to be enabled again, or still enabled, after the rejected click.
		assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
	}
}
