package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.tellarix.app.Host;
import com.tellarix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void serve() throws Exception {
		Host.serve(0);
	}

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void loginFromTheTabHostShowsTheWallet() {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		Host.idle(2000);
		assertTrue(((RadioButton) host.findViewById(R.id.tab_icon_personal)).isChecked());
		assertEquals("张晓梅", ((TextView) host.getActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
	}
}
