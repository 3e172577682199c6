/*
 * Drives one sign-up end to end against the test server: a formatted phone number, the code
 * screen's countdown and SMS fill-in, the password rules, a failed request sent again, and a login
 * with the new account. Each screen comes from Host.next, so the steps must run in this order.
 */
package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.net.HttpsClient;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

	static void until(BooleanSupplier condition) {
		Host.await(condition, 10000);
	}

	@Test
	public void signUpFromLoginToTheNewUsersLogin() {
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		host.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_login).performClick();
		Host.next(5000);
		// Of the two screens that follow the login tap, only the second holds tv_register.
		Host.next(5000).findViewById(R.id.tv_register).performClick();
		RegisterActivity register = Host.next(5000);
		EditText mobile = (EditText) register.findViewById(R.id.et_register_mobile);
		// Characters go in one at a time so the field formats each keystroke: the 11 digits end up
		// grouped 3, 4, 4.
		for (char c : "13900139000".toCharArray())
			mobile.append(String.valueOf(c));
		assertEquals("139 0013 9000", mobile.getText().toString());
		register.findViewById(R.id.btn_register_next).performClick();

		// The code screen asks for a code at once and counts down from 120 s.
		RegisterPhoneVerifyActivity verify = Host.next(5000);
		assertEquals("13900139000", verify.phoneNum);
		// The code screen asks for a code on its own, so the server holds one without any tap.
		until(() -> Host.server.smsCode("13900139000") != null);
		Button getCode = (Button) verify.findViewById(R.id.btn_get_phone_code);
		until(() -> getCode.getText().toString().endsWith("秒后重新获取"));
		// Strictly between 60 and 120: the countdown has ticked but has not run out.
		assertTrue(verify.countdown > 60 && verify.countdown < 120);
		assertFalse(getCode.isClickable());
		// At 1, the next tick ends the countdown, which gives back the button's first label and
		// its taps.
		verify.countdown = 1;
		until(() -> getCode.isClickable());
		assertEquals("获取短信验证码", getCode.getText().toString());

		// A wrong code is refused; the SMS fills the right one.
		EditText code = (EditText) verify.findViewById(R.id.et_verify_code);
		String right = Host.server.smsCode("13900139000");
		// Always differs from the right code: 111111 if that is 000000, else 000000.
		code.setText(right.equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.btn_next2).performClick();
		until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(verify.isFinishing());
		// The screen copies the code out of the SMS text into et_verify_code.
		Host.receiveSms("【比特汇】您的短信验证码是： " + right + "，10分钟内有效，请勿泄露。");
		assertEquals(right, code.getText().toString());
		verify.findViewById(R.id.btn_next2).performClick();

		// Login password: 6 to 20 characters, both alike.
		RegisterSetPasswordActivity password = Host.next(10000);
		((EditText) password.findViewById(R.id.et_password_set1)).setText("12345");
		((EditText) password.findViewById(R.id.et_password_set2)).setText("12345");
		// Five characters are below the minimum of six, so the button takes no tap and starts no
		// screen.
		assertFalse(password.findViewById(R.id.btn_next3).isClickable());
		password.findViewById(R.id.btn_next3).performClick();
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
		((EditText) password.findViewById(R.id.et_password_set1)).setText("newpass1");
		((EditText) password.findViewById(R.id.et_password_set2)).setText("newpass2");
		password.findViewById(R.id.btn_next3).performClick();
		assertEquals("两次密码输入不相同，请重新设置", ShadowToast.getTextOfLatestToast());
		((EditText) password.findViewById(R.id.et_password_set2)).setText("newpass1");
		password.findViewById(R.id.btn_next3).performClick();

		// Trade password: not the login password.
		RegisterSetTradePasswordActivity trade = Host.next(5000);
		((EditText) trade.findViewById(R.id.et_tradeword_set1)).setText("newpass1");
		((EditText) trade.findViewById(R.id.et_tradeword_set2)).setText("newpass1");
		trade.findViewById(R.id.btn_next4).performClick();
		assertEquals("交易密码不能和登录密码相同", ShadowToast.getTextOfLatestToast());
		((EditText) trade.findViewById(R.id.et_tradeword_set1)).setText("newtrade1");
		((EditText) trade.findViewById(R.id.et_tradeword_set2)).setText("newtrade1");
		// no reply: told so, and the next tap sends again; a second tap while it is sent waits
		HttpsClient.serverBase = Host.NOWHERE;
		trade.findViewById(R.id.btn_next4).performClick();
		until(() -> trade.getString(R.string.checkNetIsConn).equals(ShadowToast.getTextOfLatestToast()));
		HttpsClient.serverBase = Host.server.base();
		trade.findViewById(R.id.btn_next4).performClick();
		// This tap comes while the retry is still out and only gets the processing toast.
		trade.findViewById(R.id.btn_next4).performClick();
		assertEquals("正在处理中，请稍候", ShadowToast.getTextOfLatestToast());

		RegisterSuccessActivity success = Host.next(10000);
		success.findViewById(R.id.btn_register_ok).performClick();
		LoginActivity login = Host.next(5000);
		assertEquals("newUserLogin", login.getIntent().getAction());
		assertEquals("13900139000", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
		LoginTest.type("13900139000", "newpass1");
		// Once the new login goes through, the top screen finishes and the tab host's title shows
		// the number.
		until(() -> Host.top().isFinishing());
		assertEquals("13900139000", LoginTest.title(Host.<MainTabHostActivity> settle()));
	}
}
