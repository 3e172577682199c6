/*
 * Checks that an action chosen before login is carried out after it. Buy or sell opens
 * SmallConvertActivity once alice logs in, while leaving the login screen drops the pending
 * action, and a tab tapped before login is shown after it.
 */
package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.util.Tools;


import org.junit.Test;

public class LoginPendingTest extends AppTest {

	/** The price tab of a new start; the last click's time (real clock) forgotten. */
	static PriceActivity priceTab() throws Exception {
		Host.set(Tools.class, "lastClickTime", 0L);
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		return (PriceActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	static Intent started() {
		// Takes the next started intent off the queue and requires it to be the convert screen.
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(SmallConvertActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void buyOrSellChosenBeforeLoginOpensTheConvertScreenAfterIt() throws Exception {
		// do_buy is called directly with a null view, as the tab's click handler would call it.
		priceTab().do_buy(null);
		LoginTest.signIn("alice", "alice123");
		// Buy opens the screen with no action and sell with doSell; once used, the pending action
		// is back at 0.
		assertNull(started().getAction());
		assertEquals(0, SelectLoginActivity.pendingAction);

		priceTab().do_sell(null);
		LoginTest.signIn("alice", "alice123");
		assertEquals("doSell", started().getAction());
	}

	@Test
	public void aPendingLoginIsDroppedWhenLoginIsLeftAndATappedTabIsShownAfterLogin() {
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		host.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_login).performClick();
		Host.next(5000);
		Host.next(5000);
		// The login button leaves pending action 3; going back from LoginActivity drops it, and
		// the tab host shows the price tab.
		assertEquals(3, SelectLoginActivity.pendingAction);
		host = Host.back();
		assertEquals(0, SelectLoginActivity.pendingAction);
		assertTrue(((RadioButton) host.findViewById(R.id.tab_icon_price)).isChecked());

		// Tapping settings while logged out goes through login, and settings is shown after it.
		host.findViewById(R.id.tab_icon_setting).performClick();
		host = LoginTest.signIn("alice", "alice123");
		assertEquals("设置", LoginTest.title(host));
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
	}
}
