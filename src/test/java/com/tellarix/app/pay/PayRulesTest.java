/*
 * Checks the rules PayActivity applies before and during a payment. These are the BTC/CNY input
 * modes and the timer that refreshes the rate and balance. They also include conversion between
 * the two currencies with caps on input, and the order of refusal messages. Other rules: which
 * confirm dialog a pay opens, the fallback to SecurityActivity when a user has no phone or Google
 * binding, parsing of scanned text, and grouping of contacts by first letter. All navigation and
 * waiting goes through PayTest's static helpers. Each test starts from the app's launch with a
 * freshly registered phone book.
 */
package com.tellarix.app.pay;

import static com.tellarix.app.pay.PayTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.*;
import com.tellarix.app.adpater.SortPhoneContactsAdapter;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules paying rests on. */
public class PayRulesTest extends AppTest {

	/**
	 * A receiver address used by the scan tests here and in PayTest.
	 */
	static final String BOB = "1hR8AtRPPT7aSinR2u3yaXJGQ45ix5WLeh";

	@Before
	public void installPhoneBook() throws Exception {
		// This class does not extend PayTest, so PayTest's @Before is called by hand. It clears
		// MainActivity's static contacts and registers the PhoneBook provider.
		new PayTest().installPhoneBook();
	}

	/**
	 * Sets the CNY amount and the receiver, taps pay, and returns the latest toast's text. If this
	 * tap shows no toast, an earlier toast's text is returned.
	 */
	static String submit(PayActivity pay, String cny, String receiver) throws Exception {
		set(pay, R.id.et_input_cny, cny);
		set(pay, R.id.et_pay_address, receiver);
		click(pay.findViewById(R.id.btn_do_pay));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void timerRefreshConversionCapsAndReceiverChecks() throws Exception {
		final PayActivity pay = openPay("alice", "alice123");
		click(pay.findViewById(R.id.btn_select_btc));
		// In BTC mode the CNY input line is GONE, and an empty BTC amount gives payErrorMsg1.
		assertEquals(View.GONE, pay.findViewById(R.id.line_select_cny).getVisibility());
		click(pay.findViewById(R.id.btn_do_pay));
		assertEquals(pay.getString(R.string.payErrorMsg1), ShadowToast.getTextOfLatestToast());
		// the 60 s timer: its last ticks ask for the rate and balance again
		Host.server.setMarketPrice("比特汇", 2000);
		// progressTicks is private and is set by reflection to 17. The timer thus reaches the
		// ticks that request rate and balance again without waiting the whole minute. The new
		// price of 2000 then shows as "2000.0".
		Field ticks = PayActivity.class.getDeclaredField("progressTicks");
		ticks.setAccessible(true);
		ticks.setInt(pay, 17);
		Host.await(() -> text(pay, R.id.tv_rate).equals("2000.0"), 5000);
		assertEquals("2.5", text(pay, R.id.tvAmount));

		set(pay, R.id.et_input_btc, "0.1");
		// At a rate of 2000, 0.1 BTC shows as 0.1 × 2000 = 200 CNY.
		assertEquals("200", text(pay, R.id.tv_cny_amount));
		assertEquals("0.1", text(pay, R.id.tv_btc_to_pay));
		set(pay, R.id.et_input_btc, "1001");
		// An amount above the cap shows a toast, and the field is rewritten: 1001 becomes 100.
		assertEquals("输入金额过大", ShadowToast.getTextOfLatestToast());
		assertEquals("100", text(pay, R.id.et_input_btc));
		click(pay.findViewById(R.id.btn_select_cny));
		// Switching to CNY mode clears the BTC field.
		assertEquals("", text(pay, R.id.et_input_btc));
		set(pay, R.id.et_input_cny, "330.46");
		// 330.46 CNY / 2000 = 0.16523 BTC, shown both as the amount and as the sum to pay.
		assertEquals("0.16523", text(pay, R.id.tv_btc_amount));
		assertEquals("0.16523", text(pay, R.id.tv_btc_pay));
		set(pay, R.id.et_input_cny, "1000001");
		// The CNY input has its own cap: 1000001 is rewritten as 100000.
		assertEquals("100000", text(pay, R.id.et_input_cny));

		// Each row holds an amount, a receiver and the name of the message expected. The resource
		// id is looked up by that name, so the message for each case stays in the app's strings.
		String[][] wrong = { { "0.000001", "13800138002", "payErrorMsg2" },
				{ "100", "", "payErrorMsg3" }, { "100", "bob@example", "payErrorMsg4" },
				{ "100", "12345", "payErrorMsg5" }, { "100", "alice@example.com", "payErrorMsg6" },
				{ "100", "15JSYbT5Uvh9QKrJ5fLExH7sjz7naLFH15", "payErrorMsg7" },
				{ "100000", "13800138002", "payErrorMsg8" }, { "100", "13800138001", "payErrorMsg9" } };
		int dialogs = ShadowDialog.getShownDialogs().size();
		for (String[] c : wrong) {
			int id = pay.getResources().getIdentifier(c[2], "string", pay.getPackageName());
			assertEquals(c[2], pay.getString(id), submit(pay, c[0], c[1]));
		}
		// None of the refused submits may open a dialog; the count must not change.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theServersLimitChoosesTheDialogAndASmallPayNeedsNoPassword() throws Exception {
		PayActivity pay = openPay("alice", "alice123");
		// 500.01 CNY to a phone-book number goes above the server's limit and opens the SMS-code
		// dialog.
		submit(pay, "500.01", "13800138002");
		Dialog d = dialog(R.id.do_phone_pay);
		assertEquals("李强", text(d, R.id.tv_receiver));
		click(d.findViewById(R.id.btn_cancel));

		String stranger = "1BoatSLRHtKNngkdXEeobR76b53LETtpyT";
		// 500 CNY to an address not in the contacts stays within the limit. The small-pay dialog
		// has no trade password field and shows the no-name row.
		submit(pay, "500", stranger);
		d = dialog(R.id.do_small_pay);
		assertNull(d.findViewById(R.id.et_trapasswd));
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_no_name).getVisibility());
		assertEquals(stranger, text(d, R.id.tv_receiver));
		String btc = text(d, R.id.tv_amount);
		click(d.findViewById(R.id.btn_ensure));
		PaysuccessActivity done = Host.next(10000);
		// The newest bill of user 10001 names the address just paid.
		assertEquals(stranger, get("getBills.action?pagesize=1&index=0&userId=10001").getAsJsonArray("list").get(0)
				.getAsJsonObject().get("target").getAsString());
		click(byText(done.getWindow().getDecorView(), "再来一单"));
		final PayActivity again = Host.next(5000);
		assertTrue(done.isFinishing());
		// After "再来一单" the new PayActivity must show a balance reduced by the BTC just paid, for
		// example 2.5 - 0.25 = 2.25. The two doubles are compared exactly.
		Host.await(() -> Double.parseDouble(text(again, R.id.tvAmount)) == 2.5 - Double.parseDouble(btc), 10000);
	}

	@Test
	public void googleAuthUsersPayWithTheGoogleCode() throws Exception {
		PayActivity pay = openPay("bob", "bob12345");
		click(pay.findViewById(R.id.btn_select_btc));
		set(pay, R.id.et_input_btc, "0.1");
		set(pay, R.id.et_pay_address, "15JSYbT5Uvh9QKrJ5fLExH7sjz7naLFH15");
		click(pay.findViewById(R.id.btn_do_pay));
		// This user has Google authentication, so the confirm dialog asks for a Google code, taken
		// from the server for user 10002.
		Dialog d = dialog(R.id.do_google_pay);
		assertEquals("张晓梅", text(d, R.id.tv_receiver));
		((EditText) d.findViewById(R.id.et_trapasswd)).setText("trade456");
		((EditText) d.findViewById(R.id.et_google_code)).setText(Host.server.googleCode("10002"));
		click(d.findViewById(R.id.btn_ensure));
		Host.next(10000);
		// The receiver's balance, user 10001, rises from 2.5 by the 0.1 BTC paid, to 2.6.
		assertEquals("2.6", get("getMain.action?userId=10001").get("amountBTC").getAsString());
	}

	@Test
	public void withoutPhoneOrSecurityInfoPayLeadsToTheSecurityCenter() throws Exception {
		PayActivity pay = openPay("carol", "carol123");
		// This user has neither a phone nor a Google binding, so the remind dialog shows as soon
		// as PayActivity opens. Confirming it finishes PayActivity.
		Dialog remind = dialog(R.id.remindDialog);
		assertEquals("对不起，您未绑定手机或Google验证", text(remind, R.id.tv_remind_msg));
		click(remind.findViewById(R.id.btn_ensure));
		assertTrue(Host.next(5000) instanceof SecurityActivity);
		assertTrue(pay.isFinishing());

		Host.back();
		// With the cached security info removed from the "10003" preferences, the pay button shows
		// a different remind message but still leads to SecurityActivity.
		wallet().getSharedPreferences("10003", 0).edit().remove("security_result").commit();
		click(byText(wallet().getWindow().getDecorView(), "付款"));
		Dialog noInfo = dialog(R.id.remindDialog);
		assertEquals("对不起，获取用户安全验证信息失败，需前往安全中心验证！", text(noInfo, R.id.tv_remind_msg));
		click(noInfo.findViewById(R.id.btn_ensure));
		assertTrue(Host.next(5000) instanceof SecurityActivity);
	}

	@Test
	public void scanResults() throws Exception {
		final PayActivity pay = openPay("alice", "alice123");
		// A bare address fills the receiver and keeps CNY mode.
		pay.handleScanResult(BOB);
		assertEquals(BOB, text(pay, R.id.et_pay_address));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.line_select_cny).getVisibility());

		// A bitcoin URI whose amount is not a number leaves CNY mode in place.
		pay.handleScanResult("bitcoin:" + BOB + "?amount=zero");
		assertEquals(View.VISIBLE, pay.findViewById(R.id.line_select_cny).getVisibility());

		// A URI with a numeric amount switches to BTC mode and fills that amount. The label
		// parameter before it does not stop the amount from being read.
		pay.handleScanResult("bitcoin:" + BOB + "?label=bob&amount=0.5");
		assertEquals(BOB, text(pay, R.id.et_pay_address));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.line_select_btc).getVisibility());
		Host.await(() -> text(pay, R.id.et_input_btc).equals("0.5"), 10000);

		// Text that is neither an address nor a bitcoin URI is refused with errorPurseAddr.
		pay.handleScanResult("https://example.com/pay");
		assertEquals(pay.getString(R.string.errorPurseAddr), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneBookGroupedByFirstPinyinLetter() throws Exception {
		Host.startApp();
		Host.login("alice", "alice123");
		// The adapter appears on MainActivity's static field once the contacts are loaded after
		// login.
		Host.await(() -> MainActivity.contactsAdapter != null, 10000);
		SortPhoneContactsAdapter adapter = MainActivity.contactsAdapter;
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			TextView letter = (TextView) row.findViewById(R.id.catalog);
			// A letter header shows only on the first row of its group, so the string records a
			// letter followed by ":" just where a group begins.
			order.append(letter.getVisibility() == View.VISIBLE ? letter.getText() + ":" : "")
					.append(adapter.getItem(i).getName()).append(' ');
		}
		// Rows that share a letter can come in either order here, so each such pair is rewritten
		// into one fixed order before comparing. Names starting with a digit fall under "#".
		String shown = order.toString().replace("李四 Lily", "Lily 李四").replace("赵六 张三", "张三 赵六");
		assertEquals("A:Amy B:bob L:Lily 李四 Z:张三 赵六 #:123 ", shown);
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).getName().equals("李四"))
				assertEquals("13800138013", ((TextView) adapter.getView(i, null, null).findViewById(R.id.tv_number)).getText());
	}
}
