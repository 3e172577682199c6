/*
 * Checks the ten-minute limit on time away from the app. The pause time that ManageApplication
 * records is moved back so no real waiting is needed, and each test checks whether the current
 * user is kept.
 */
package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class IdleTest extends AppTest {

	/**
	 * The top activity goes to the background and comes back: the time its pause recorded is
	 * moved this far back (the app reads the real clock). Returns the current user id.
	 */
	static String away(long millis) {
		// Only the top controller goes through pause and stop; the assert checks that the app
		// recorded a pause time.
		ActivityController<? extends Activity> top = Host.stack.get(Host.stack.size() - 1);
		top.pause().stop();
		ManageApplication app = ManageApplication.getInstance();
		assertTrue(app.getPauseTime() > 0);
		app.setPauseTime(app.getPauseTime() - millis);
		// Resuming lets the app compare the recorded time with the real clock.
		top.restart().start().resume();
		return DataHelper.getInstance(Host.app()).getAppPreferences().getString("current_user_id", "");
	}

	@Test
	public void theTabHostClearsTheUserAfterMoreThanTenMinutesAway() {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		// 595000 ms, just under ten minutes, keeps the user. 600001 ms, one millisecond over
		// 600000, clears the current user and the user preferences and puts the tab host back on
		// the price tab.
		assertEquals("10001", away(595000));
		assertEquals("张晓梅", LoginTest.title(host));
		assertEquals("", away(600001));
		assertNull(DataHelper.getInstance(host).getUserPreferences());
		assertTrue(((RadioButton) host.findViewById(R.id.tab_icon_price)).isChecked());
		assertEquals("比特币行情", LoginTest.title(host));
	}

	@Test
	public void aScreenOnTopClearsTheUserAndOpensTheTabHostAfterMoreThanTenMinutesAway() {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		host.findViewById(R.id.tab_icon_setting).performClick();
		host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.fl_gesture).performClick();
		Host.next(5000);
		assertEquals("10001", away(595000));
		// peek leaves the queue as it is: nothing was started after 595000 ms, while past ten
		// minutes the screen on top starts the tab host.
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
		assertEquals("", away(600001));
		assertEquals(MainTabHostActivity.class.getName(),
				shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
