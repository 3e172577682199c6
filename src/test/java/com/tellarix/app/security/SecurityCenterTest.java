/*
 * Drives the security centre screens end to end under Robolectric. settings logs in through Host
 * and opens the settings tab, and security clicks through to the security list and waits until its
 * five rows arrive. The tests then read each row's map entry under "state" and tap rows by
 * position. Each tap is followed by a short idle so its toast or started activity can be checked.
 * After a child screen finishes, awaitState is used because the list fetches again when the screen
 * comes back. The expected states and tap outcomes depend on which account logged in.
 */
package com.tellarix.app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.BindMobileCheckActivity;
import com.tellarix.app.activity.BindMobileVerifyCodeActivity;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.ModifyTradePasswordActivity;
import com.tellarix.app.activity.MoreActivity;
import com.tellarix.app.activity.SecurityActivity;
import com.tellarix.app.activity.SetRealNameActivity;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SecurityCenterTest extends AppTest {

	/** Logs in and opens the settings tab. */
	static MoreActivity settings(String user, String password) {
		Host.startApp();
		// Host.login returns the tab host. The settings tab is a child activity of its
		// LocalActivityManager, so after the click and idle it is read from there rather than from
		// Host.next.
		MainTabHostActivity host = Host.login(user, password);
		host.findViewById(R.id.tab_icon_setting).performClick();
		Host.idle(200);
		return (MoreActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	/** From the settings tab to the security centre, its rows loaded. */
	static SecurityActivity security(MoreActivity more) {
		more.findViewById(R.id.fl_security).performClick();
		final SecurityActivity security = Host.next(5000);
		// Five is the full row count. Waiting for it keeps later state reads off an empty adapter
		// while the fetch is still running.
		Host.await(() -> rows(security).getCount() == 5, 10000);
		return security;
	}

	static ListView rows(Activity security) {
		return (ListView) security.findViewById(R.id.listView_security);
	}

	@SuppressWarnings("unchecked")
	static String state(Activity security, int row) {
		// Each adapter item is a map of strings, and the "state" key holds the text shown for that
		// row.
		return ((Map<String, String>) rows(security).getItemAtPosition(row)).get("state");
	}

	static void tap(Activity security, int row) {
		// The view argument is null and the id equals the position; the row is chosen by position
		// alone.
		rows(security).performItemClick(null, row, row);
		Host.idle(100);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types at the end of a field, a key at a time. */
	static void keys(EditText field, String text) {
		// Appending one char at a time fires any TextWatcher once per key, as real typing would. A
		// single setText would hand a formatter the whole string at once.
		for (char c : text.toCharArray())
			field.getText().append(c);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the state of a row after the screen came back and fetched again. */
	static void awaitState(final Activity security, final int row, final String state) {
		// The count is checked too, so a row is not read while the list is being filled again
		// after the refetch.
		Host.await(() -> rows(security).getCount() == 5 && state.equals(state(security, row)), 10000);
	}

	@Test
	public void securityCenterShowsTheRowsAndOpensWhatIsMissing() {
		SecurityActivity security = security(settings("carol", "carol123"));
		// Row order is fixed: 0 opens real name, 1 is the email, 2 the mobile binding and 4 the
		// trade password. For this account only the email is set.
		String[] states = { "未认证", "carol@example.com", "未绑定", "未认证", "未设置" };
		for (int i = 0; i < 5; i++)
			assertEquals(states[i], state(security, i));
		// Rows that are done, or that cannot be opened in the app, only toast. The missing ones
		// open their screens, and each screen is closed with Host.back before the next tap.
		tap(security, 1);
		assertEquals("已验证", toast());
		tap(security, 3);
		assertEquals("尚未开通，请前往btct.com进行验证", toast());
		tap(security, 0);
		assertTrue(Host.next(2000) instanceof SetRealNameActivity);
		Host.back();
		tap(security, 2);
		assertTrue(Host.next(2000) instanceof BindMobileCheckActivity);
		Host.back();
		tap(security, 4);
		assertTrue(Host.next(2000) instanceof ModifyTradePasswordActivity);
	}

	@Test
	public void rowsOfAVerifiedUserOnlyTellTheirState() {
		SecurityActivity security = security(settings("bob", "bob12345"));
		String[] states = { "李强", "bob@example.com", "13800138002", "已认证", "已设置" };
		String[] toasts = { "已认证", "已验证", "已绑定", "已认证", "已设置" };
		for (int i = 0; i < 5; i++) {
			assertEquals(states[i], state(security, i));
			tap(security, i);
			assertEquals(toasts[i], toast());
		}
		// Every row is already set for this account, so no tap may have started an activity.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void realNameIsSentThenUnderReview() {
		SecurityActivity security = security(settings("carol", "carol123"));
		tap(security, 0);
		final SetRealNameActivity realName = Host.next(2000);
		type(realName, R.id.et_real_name, "王芳");
		type(realName, R.id.et_identity, "110101199001010022");
		type(realName, R.id.et_address, "北京市海淀区中关村一号");
		assertTrue(realName.findViewById(R.id.btn_set_real_name).isClickable());
		realName.findViewById(R.id.btn_set_real_name).performClick();
		// The screen finishes itself once the server accepts the submission. settle lets the
		// return reach the security screen, and its refetch then reports the review state.
		Host.await(() -> realName.isFinishing(), 10000);
		Host.settle();
		awaitState(security, 0, "正在审核");
		tap(security, 0);
		assertEquals("正在审核中", toast());
	}

	@Test
	public void bindMobileRefusesABoundNumberThenBindsANewOne() {
		final MoreActivity more = settings("carol", "carol123");
		final TextView shown = (TextView) more.findViewById(R.id.tv_user_name);
		Host.await(() -> "carol@example.com".equals(shown.getText().toString()), 10000);
		assertEquals("carol", ((TextView) more.findViewById(R.id.tv_real_name)).getText().toString());
		// 密码管理 without cached info while the server can't be reached: told so, and the fetch
		// after the binding below does not open password management
		String noNet = more.getString(R.string.checkNetIsConn);
		// Removing the cached security_result forces the 密码管理 click to fetch. With serverBase
		// pointed at Host.NOWHERE that fetch fails and only the no-network toast shows.
		DataHelper.getInstance(more).getUserPreferences().edit().remove("security_result").commit();
		HttpsClient.serverBase = Host.NOWHERE;
		PasswordTest.click(more, "密码管理");
		Host.await(() -> noNet.equals(toast()), 10000);
		// The base is restored at once because every later step talks to the test server.
		HttpsClient.serverBase = Host.server.base();
		SecurityActivity security = security(more);
		tap(security, 2);
		final BindMobileCheckActivity check = Host.next(2000);
		EditText mobile = (EditText) check.findViewById(R.id.et_mobile);
		// Ten digits leave the check button unclickable; the eleventh enables it.
		keys(mobile, "1380013800");
		assertFalse(check.findViewById(R.id.btn_check_mobile).isClickable());
		keys(mobile, "1");
		assertTrue(check.findViewById(R.id.btn_check_mobile).isClickable());
		// Cleared so the wait below cannot match the earlier no-network toast, which would still
		// be reported as the latest.
		ShadowToast.reset();
		HttpsClient.serverBase = Host.NOWHERE;
		check.findViewById(R.id.btn_check_mobile).performClick();
		Host.await(() -> noNet.equals(toast()), 10000);
		HttpsClient.serverBase = Host.server.base();
		check.findViewById(R.id.btn_check_mobile).performClick();
		// The number is already bound, so the screen stays open and the field is cleared for
		// another number.
		Host.await(() -> "该手机号已被绑定".equals(toast()), 10000);
		assertFalse(check.isFinishing());
		mobile.setText("");
		keys(mobile, "13900139003");
		check.findViewById(R.id.btn_check_mobile).performClick();
		final BindMobileVerifyCodeActivity verify = Host.next(10000);
		assertEquals("13900139003", ((TextView) verify.findViewById(R.id.tv_bind_mobile)).getText().toString());
		final TextView getCode = (TextView) verify.findViewById(R.id.btn_get_bind_code);
		// Two things must hold before the SMS is injected: the server has recorded the code it
		// sent, and the button shows a countdown in the 100-second range, meaning it has just
		// started.
		Host.await(() -> Host.server.smsCode("13900139003") != null
				&& getCode.getText().toString().matches("1\\d\\d秒后重新获取"), 5000);
		assertFalse(getCode.isClickable());
		String code = Host.server.smsCode("13900139003");
		// The app reads the incoming message and fills the code field itself; the assertion checks
		// that extraction.
		Host.receiveSms("【比特汇】您的短信验证码是： " + code + "，10分钟内有效，请勿泄露。");
		assertEquals(code, ((TextView) verify.findViewById(R.id.et_bind_code)).getText().toString());
		verify.findViewById(R.id.btn_bind_mobile).performClick();
		Host.await(() -> verify.isFinishing(), 10000);
		Host.settle();
		awaitState(security, 2, "13900139003");
		// Back on settings, the user line fetches again and shows the new mobile.
		Host.back();
		Host.await(() -> "13900139003".equals(shown.getText().toString()), 10000);
		// Neither the failed fetch nor the later ones may have opened password management.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void mobileIsSpacedThreeFourFourWhileTypedAndDeleted() {
		SecurityActivity security = security(settings("carol", "carol123"));
		tap(security, 2);
		BindMobileCheckActivity check = Host.next(2000);
		EditText mobile = (EditText) check.findViewById(R.id.et_mobile);
		keys(mobile, "1381");
		// A space is inserted after the third and seventh digit, so 13812345678 reads "138 1234
		// 5678".
		assertEquals("138 1", mobile.getText().toString());
		keys(mobile, "2345");
		assertEquals("138 1234 5", mobile.getText().toString());
		keys(mobile, "678");
		assertEquals("138 1234 5678", mobile.getText().toString());
		// Four deletions from "138 1234 5678" leave "138 1234 ", and the trailing space is
		// dropped. The next four likewise end at "138".
		backspace(mobile, 4);
		assertEquals("138 1234", mobile.getText().toString());
		backspace(mobile, 4);
		assertEquals("138", mobile.getText().toString());
	}

	static void backspace(EditText field, int times) {
		// The length is read again each round because the formatter may have changed the text
		// after the last delete.
		for (int i = 0; i < times; i++)
			field.getText().delete(field.length() - 1, field.length());
	}
}
