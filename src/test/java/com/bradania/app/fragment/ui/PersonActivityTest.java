/*
 * Tests PersonActivity without a server. An account saved through SharePreferenceUtil must appear
 * as nickname, email and phone. The exit button opens a confirmation dialog. Its positive button
 * must clear both the in-memory user and the stored account, and must start LoginActivity.
 */
package com.bradania.app.fragment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.bradania.app.HandApplication;
import com.bradania.app.R;
import com.bradania.app.fragment.bean.UserDao;
import com.bradania.app.utils.SharePreferenceUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

	@Test
	public void showsTheStoredUserAndLogsOut() {
		SharePreferenceUtil.saveAccount(new Gson().fromJson(
				"{\"openid\":\"u1\",\"likename\":\"Ann\",\"email\":\"ann@example.com\",\"mobile\":\"555\"}", UserDao.class));
		PersonActivity activity = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("Ann", ((TextView) activity.findViewById(R.id.nickname)).getText().toString());
		assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.email)).getText().toString());
		assertEquals("555", ((TextView) activity.findViewById(R.id.phone)).getText().toString());

		activity.findViewById(R.id.btn_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the dialog's button posted to the looper before the state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(HandApplication.user);
		assertNull(SharePreferenceUtil.getAccount());
		// The login screen is expected to be the next activity this screen started.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
