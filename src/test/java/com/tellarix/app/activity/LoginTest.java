/*
 * Checks login with a password. A good login stores alice's ids and the server's answer and shows
 * her wallet, while empty fields or a wrong password keep LoginActivity open with a toast. type,
 * signIn and title are shared with the other login and gesture tests.
 */
package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.util.DataHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	/** Types into the LoginActivity on top and presses the login button. */
	static LoginActivity type(String userName, String password) {
		// Needs LoginActivity on top of Host's stack; the press returns at once and the result
		// arrives later.
		LoginActivity login = Host.top();
		((EditText) login.findViewById(R.id.et_user_name)).setText(userName);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** After a tap that opens SelectLoginActivity: logs in on LoginActivity, back to the tab host. */
	static MainTabHostActivity signIn(String userName, String password) {
		// The first started activity is SelectLoginActivity, the second LoginActivity.
		Host.next(5000);
		Host.<LoginActivity> next(5000);
		final LoginActivity login = type(userName, password);
		// The server answers on another thread, so the looper runs until login finishes, for at
		// most 10 s.
		Host.await(() -> login.isFinishing(), 10000);
		return Host.settle();
	}

	static String title(MainTabHostActivity host) {
		// The title is in the action bar's custom view.
		return ((TextView) host.getActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void loginFromTheTabHostStoresTheUserAndShowsTheWallet() {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		SharedPreferences app = DataHelper.getInstance(host).getAppPreferences();
		// Both the current and the nearest user id become 10001 and need_new_login is false; the
		// server's answer, which names alice, is stored in her own preferences.
		assertEquals("10001", app.getString("current_user_id", ""));
		assertEquals("10001", app.getString("nearest_user_id", ""));
		assertFalse(app.getBoolean("need_new_login", true));
		assertTrue(host.getSharedPreferences("10001", 0).getString("loginUserResult", "").contains("\"alice\""));
		assertTrue(((RadioButton) host.findViewById(R.id.tab_icon_personal)).isChecked());
		assertEquals("张晓梅", title(host));
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof MainActivity);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		host.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_login).performClick();
		Host.next(5000);
		Host.next(5000);
		// Empty fields are refused before any request, each with its own toast.
		type("", "alice123");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type("alice", "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		final LoginActivity login = type("alice", "wrong-pw");
		// The message for a wrong password comes from the server, so the test waits for the toast;
		// the screen stays open and no user is stored.
		Host.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(login.isFinishing());
		assertEquals("", DataHelper.getInstance(login).getAppPreferences().getString("current_user_id", ""));
	}
}
