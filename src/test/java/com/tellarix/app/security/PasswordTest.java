/*
 * Covers password flows reached from the settings tab and from the security center. These are
 * setting a trade password when there is none, and a QQ sign-in user setting a trade password
 * (after one try with no network) and then a login password. They also cover offering to set
 * passwords when no security info is cached, refusing a wrong old password, and the rules that
 * make the submit button clickable. Results are read from toasts, view states and the server's
 * getSecurityInfo JSON. Navigation and typing helpers come from SecurityCenterTest.
 */
package com.tellarix.app.security;

import static com.tellarix.app.security.SecurityCenterTest.awaitState;
import static com.tellarix.app.security.SecurityCenterTest.security;
import static com.tellarix.app.security.SecurityCenterTest.settings;
import static com.tellarix.app.security.SecurityCenterTest.tap;
import static com.tellarix.app.security.SecurityCenterTest.toast;
import static com.tellarix.app.security.SecurityCenterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.LoginActivity;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.ModifyTradePasswordActivity;
import com.tellarix.app.activity.MoreActivity;
import com.tellarix.app.activity.PasswdManageActivity;
import com.tellarix.app.activity.SecurityActivity;
import com.tellarix.app.activity.SetGesturePasswordActivity;
import com.tellarix.app.activity.SetPasswordActivity;
import com.tellarix.app.activity.SetQqTraPasswdActivity;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PasswordTest extends AppTest {

	/** The server's security info of a user, as JSON text. */
	static String info(String userId) throws Exception {
		InputStream in = new URL(Host.server.base() + "getSecurityInfo.action?userId=" + userId).openStream();
		// A "\A" delimiter makes the whole stream one token, so next() returns the full body.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** Clicks the row that shows this text (a handler wired by android:onClick). */
	static void click(Activity activity, String text) {
		// The text is on a TextView, but onClick is wired on an enclosing layout. The search
		// climbs parents until it reaches a view with a click listener.
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
	}

	/**
	 * Depth-first, returns the first match in child order, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Settings tab, 密码管理. */
	static PasswdManageActivity manage(MoreActivity more) {
		click(more, "密码管理");
		return Host.next(10000);
	}

	/** Submits a password form, then waits for its close or a refusal. */
	static void submit(final Activity form, int button, final String refusal) {
		form.findViewById(button).performClick();
		// Waits up to 10 s for whichever comes first: the form finishing, or the latest toast
		// equalling the refusal text.
		Host.await(() -> form.isFinishing() || refusal.equals(toast()), 10000);
	}

	@Test
	public void tradePasswordIsSetFromTheSecurityRowWhenNone() {
		SecurityActivity security = security(settings("carol", "carol123"));
		tap(security, 4);
		ModifyTradePasswordActivity form = Host.next(2000);
		// This user has no trade password, so the form hides the old-password row.
		assertEquals(View.GONE, form.findViewById(R.id.ll_old_password).getVisibility());
		type(form, R.id.et_new_password1, "carolpay1");
		type(form, R.id.et_new_password2, "carolpay1");
		submit(form, R.id.btn_set_password, "");
		assertEquals("交易密码设置成功", toast());
		Host.settle();
		// Row 4 of the security center must change its state once the new password is saved.
		awaitState(security, 4, "已设置");
	}

	@Test
	public void qqUserSetsTradePasswordThenLoginPassword() throws Exception {
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		host.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_login).performClick();
		Host.next(5000);
		// The login button leads through one activity before LoginActivity, so the next started
		// activity is taken twice.
		LoginActivity login = Host.next(5000);
		// This sets the open id the QQ login returns on this run, which the server maps to user
		// 10004.
		Tencent.signedInOpenId = "QQOPENID0001";
		login.findViewById(R.id.btn_qq_login).performClick();
		SetQqTraPasswdActivity qq = Host.next(10000);
		type(qq, R.id.et_trapasswd1, "qqpay123");
		type(qq, R.id.et_trapasswd2, "qqpay123");
		// no reply: the loading dialog closes and the screen says so
		HttpsClient.serverBase = Host.NOWHERE;
		qq.findViewById(R.id.btn_set_trapasswd).performClick();
		Host.await(() -> qq.getString(R.string.checkNetIsConn).equals(toast()), 10000);
		// After the failed call, the loading dialog must be closed as well as the toast shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		HttpsClient.serverBase = Host.server.base();
		qq.findViewById(R.id.btn_set_trapasswd).performClick();
		assertTrue(Host.next(10000) instanceof SetGesturePasswordActivity);
		// The server sends hasTransPwd as the string "1" but isSetLoginPassword as the number 1,
		// so the two checks match different JSON forms.
		assertTrue(info("10004").contains("\"hasTransPwd\":\"1\""));
		Host.back();
		host.findViewById(R.id.tab_icon_setting).performClick();
		// Gives the tab switch time to make MoreActivity the current local activity.
		Host.idle(200);
		PasswdManageActivity manage = manage((MoreActivity) host.getLocalActivityManager().getCurrentActivity());
		assertEquals("设置登录密码", ((TextView) manage.findViewById(R.id.tv_set_passwd)).getText().toString());
		click(manage, "设置登录密码");
		SetPasswordActivity form = Host.next(2000);
		assertEquals(View.GONE, form.findViewById(R.id.ll_old_password).getVisibility());
		type(form, R.id.et_new_password1, "qqlogin1");
		type(form, R.id.et_new_password2, "qqlogin1");
		submit(form, R.id.btn_set_password, "");
		assertEquals("登录密码设置成功", toast());
		assertTrue(info("10004").contains("\"isSetLoginPassword\":1"));
	}

	@Test
	public void withoutCachedSecurityInfoBothPasswordsAreOfferedToBeSet() {
		MoreActivity more = settings("alice", "alice123");
		// Without cached security info, the screen offers to set a login password, and the trade
		// password row sends the user to SecurityActivity.
		DataHelper.getInstance(more).getUserPreferences().edit().remove("security_result").commit();
		PasswdManageActivity manage = Host.start(new Intent(more, PasswdManageActivity.class));
		assertEquals("设置登录密码", ((TextView) manage.findViewById(R.id.tv_set_passwd)).getText().toString());
		click(manage, "修改交易密码");
		assertTrue(Host.next(2000) instanceof SecurityActivity);
	}

	@Test
	public void tradePasswordChangeRefusesAWrongOldOne() {
		PasswdManageActivity manage = manage(settings("alice", "alice123"));
		click(manage, "修改交易密码");
		ModifyTradePasswordActivity form = Host.next(2000);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_old_password).getVisibility());
		type(form, R.id.et_old_password, "trade999");
		type(form, R.id.et_new_password1, "trade789");
		type(form, R.id.et_new_password2, "trade789");
		submit(form, R.id.btn_set_password, "原交易密码错误");
		assertFalse(form.isFinishing());
		type(form, R.id.et_old_password, "trade123");
		submit(form, R.id.btn_set_password, "");
		assertEquals("交易密码修改成功", toast());
	}

	@Test
	public void loginPasswordChangeRefusesAWrongOldOne() {
		PasswdManageActivity manage = manage(settings("alice", "alice123"));
		click(manage, "修改登录密码");
		SetPasswordActivity form = Host.next(2000);
		type(form, R.id.et_old_password, "alice999");
		type(form, R.id.et_new_password1, "alice456");
		type(form, R.id.et_new_password2, "alice456");
		submit(form, R.id.btn_set_password, "原登录密码错误");
		assertFalse(form.isFinishing());
		type(form, R.id.et_old_password, "alice123");
		submit(form, R.id.btn_set_password, "");
		assertEquals("登录密码修改成功", toast());
	}

	@Test
	public void passwordsTakeSixToTwentyCharactersTwiceAlike() {
		PasswdManageActivity manage = manage(settings("alice", "alice123"));
		click(manage, "修改登录密码");
		SetPasswordActivity form = Host.next(2000);
		View button = form.findViewById(R.id.btn_set_password);
		type(form, R.id.et_old_password, "alice123");
		// Lengths 5, 7, 6 and 20. " 12345 " has 7 characters yet is refused, so the surrounding
		// spaces do not count toward the 6-to-20 range.
		String[] passwords = { "12345", " 12345 ", "123456", "12345678901234567890" };
		boolean[] valid = { false, false, true, true };
		for (int i = 0; i < passwords.length; i++) {
			type(form, R.id.et_new_password1, passwords[i]);
			type(form, R.id.et_new_password2, passwords[i]);
			assertEquals(passwords[i], valid[i], button.isClickable());
		}
		// An old password of 5 characters disables the button even when both new ones are valid.
		type(form, R.id.et_old_password, "alice");
		assertFalse(button.isClickable());
		type(form, R.id.et_old_password, "alice123");
		// A second entry that differs still leaves the button clickable; the mismatch is caught
		// only on the tap, with a toast, and the form stays open.
		type(form, R.id.et_new_password2, "12345678901234567899");
		assertTrue(button.isClickable());
		button.performClick();
		assertEquals("两次密码输入不相同，请重新设置", toast());
		assertFalse(form.isFinishing());
	}
}
