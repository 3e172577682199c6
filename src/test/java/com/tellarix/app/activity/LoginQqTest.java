/*
 * Runs a first login through QQ, using the static signed-in user of the Tencent class. It checks
 * that the app asks for a trade password and then a gesture before returning to the tab host with
 * the QQ nickname as title.
 */
package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.util.DataHelper;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LoginQqTest extends AppTest {

	private String openId, nickname;

	@Before
	public void keepSignedInUser() throws Exception {
		// The signed-in user is static, so it is saved before each test and put back after it,
		// leaving other tests the values they started with.
		openId = Tencent.signedInOpenId;
		nickname = Tencent.signedInNickname;
	}

	@After
	public void restoreSignedInUser() {
		Tencent.signedInOpenId = openId;
		Tencent.signedInNickname = nickname;
	}

	@Test
	public void firstQqLoginSetsATradePasswordThenAGesture() {
		Tencent.signedInOpenId = "QQOPENID0002";
		Tencent.signedInNickname = "小明";
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		host.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_login).performClick();
		Host.next(5000);
		Host.next(5000).findViewById(R.id.btn_qq_login).performClick();
		SetQqTraPasswdActivity trade = Host.next(10000);
		// The QQ user's id comes from the app after login rather than from the test, and that user
		// is marked isQQUser.
		String userId = DataHelper.getInstance(trade).getUserId();
		assertTrue(GestureTest.userPrefs(userId).getBoolean("isQQUser", false));
		((EditText) trade.findViewById(R.id.et_trapasswd1)).setText("qqtrade1");
		((EditText) trade.findViewById(R.id.et_trapasswd2)).setText("qqtrade1");
		// Both fields hold the same password; the gesture screen opens next, and two equal
		// drawings finish it.
		trade.findViewById(R.id.btn_set_trapasswd).performClick();
		SetGesturePasswordActivity set = Host.next(10000);
		GestureTest.draw(set, 2, 4, 6, 7);
		GestureTest.draw(set, 2, 4, 6, 7);
		host = Host.settle();
		assertEquals("小明", LoginTest.title(host));
		assertTrue(GestureTest.userPrefs(userId).getBoolean("had_set_gesture", false));

		// A QQ user's gesture row goes straight to SetGesturePasswordActivity.
		host.findViewById(R.id.tab_icon_setting).performClick();
		host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.fl_gesture).performClick();
		assertTrue(Host.next(5000) instanceof SetGesturePasswordActivity);
	}
}
