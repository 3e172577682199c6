/*
 * Follows payments from the app's launch on Robolectric, against the server at Host.server. Covers
 * an SMS-code payment that first fails for lack of network, and wrong trade passwords counted
 * across reopened pay screens. Also covers receivers picked from history and from the phone book,
 * and QR pictures scanned from two title bars. The static helpers are shared with PayRulesTest:
 * they find views by text, tap past the double-click guard, wait for dialogs, and read JSON
 * straight from the server. They also draw QR PNGs and hand a picked picture to CaptureActivity.
 * PhoneBook is registered under the "com.android.contacts" authority before each test, and
 * MainActivity's cached contacts are cleared.
 */
package com.tellarix.app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.*;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying from the app's start: pay, wrong trade password, receiver from contacts, scan. */
public class PayTest extends AppTest {

	/** The phone book: id, name, number. */
	static final String[][] PHONE_BOOK = { { "1", "张三", "+86 138 0013 8011" }, { "2", "Amy", "13800138012" },
			{ "3", "李四", "+86 138 0013 8013" }, { "4", "123", "13800138014" }, { "5", "Lily", "13800138015" },
			{ "6", "赵六", "13800138016" }, { "7", "bob", "13800138017" } };

	/**
	 * Answers contact queries from PHONE_BOOK. A path starting with "/contacts" lists every id and
	 * display name. Any other path returns one "data1" column holding the number of the entry
	 * whose id ends the selection. For example, "... = 3" gives "+86 138 0013 8013". The ids are
	 * single digits, so no id is the tail of another. Writes change nothing.
	 */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] p, String selection, String[] a, String o) {
			boolean people = uri.getPath().startsWith("/contacts");
			MatrixCursor c = new MatrixCursor(people ? new String[] { "_id", "display_name" } : new String[] { "data1" });
			for (String[] row : PHONE_BOOK)
				if (people)
					c.addRow(new Object[] { row[0], row[1] });
				else if (selection.endsWith("= " + row[0]))
					c.addRow(new Object[] { row[2] });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void installPhoneBook() throws Exception {
		// MainActivity keeps contacts in static fields. Without clearing them, a test would see
		// contacts loaded in an earlier test rather than read from this provider.
		MainActivity.contacts = null;
		MainActivity.contactsAdapter = null;
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
	}

	// ---- helpers (PayRulesTest uses them too) ----

	static View byText(View v, String text) {
		// Depth-first search in child order. A matching TextView is returned before its children
		// are searched, and null means no view shows that text.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap: Tools.isDoubleClick counts real time, so the last tap is forgotten first. */
	static void click(View v) throws Exception {
		Host.set(Tools.class, "lastClickTime", 0L);
		v.performClick();
	}

	static MainActivity wallet() {
		// The top activity is the tab host. The wallet is its current local activity, so this is
		// only valid while the wallet tab is selected.
		return (MainActivity) ((MainTabHostActivity) Host.top()).getLocalActivityManager().getCurrentActivity();
	}

	/** From the start: log in, wait for the stored security info, the wallet tab's pay button. */
	static PayActivity openPay(String user, String password) throws Exception {
		Host.startApp();
		Host.login(user, password);
		// PayActivity reads the cached security info, so the test waits until login has stored
		// "security_result" before tapping pay.
		Host.await(() -> DataHelper.getInstance(null).getUserPreferences().contains("security_result"), 10000);
		return payFromWallet();
	}

	static PayActivity payFromWallet() throws Exception {
		click(byText(wallet().getWindow().getDecorView(), "付款"));
		final PayActivity pay = Host.next(5000);
		// The rate field shows "0.00" until the first rate arrives; waiting past it keeps
		// conversions in tests from using a zero rate.
		Host.await(() -> !text(pay, R.id.tv_rate).equals("0.00"), 10000);
		return pay;
	}

	/** Waits for a shown dialog whose layout has this id. */
	static Dialog dialog(final int id) {
		// A one-slot array carries the result out of the lambda. If several shown dialogs contain
		// the id, the last in the returned list wins.
		final Dialog[] found = new Dialog[1];
		Host.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(id) != null)
					found[0] = d;
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static JsonObject get(String action) throws Exception {
		URL url = new URL(Host.server.base() + action);
		// Reads the whole body as UTF-8 and parses it as a JSON object.
		return JsonParser.parseString(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	static Uri png(String qrText) throws Exception {
		// Makes a white 300 × 300 picture. A null text leaves it blank, with no code to find.
		// Otherwise every set module of the QR matrix is painted black. The picture is written as
		// a PNG to a temp file, and its file URI is returned.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		if (qrText != null) {
			BitMatrix m = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
			for (int x = 0; x < 300; x++)
				for (int y = 0; y < 300; y++)
					if (m.get(x, y))
						b.setPixel(x, y, 0xff000000);
		}
		File file = File.createTempFile("picked", ".png");
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	/** CaptureActivity is on top and has asked for a picture: the picker hands this one back. */
	static void pick(Uri picture) {
		// The next started activity must be the GET_CONTENT request. The picture comes back as a
		// RESULT_OK result delivered to whatever activity is on top.
		Intent request = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		shadowOf(Host.<Activity> top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	// ---- tests ----

	@Test
	public void smsCodePayMovesTheMoneyThenBackToTheTabs() throws Exception {
		PayActivity pay = openPay("alice", "alice123");
		set(pay, R.id.et_input_cny, "600");
		set(pay, R.id.et_pay_address, "bob@example.com");
		// The BTC sum is read before paying, since the balances and bills below are checked
		// against it.
		String btc = text(pay, R.id.tv_btc_pay);
		// no reply: the loading dialog closes and the screen says so
		HttpsClient.serverBase = Host.NOWHERE;
		click(pay.findViewById(R.id.btn_do_pay));
		Host.await(() -> pay.getString(R.string.checkNetIsConn).equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing(), 10000);
		HttpsClient.serverBase = Host.server.base();
		// The server base is set back before the second tap, so this tap reaches the server and
		// opens the SMS dialog.
		click(pay.findViewById(R.id.btn_do_pay));
		final Dialog d = dialog(R.id.do_phone_pay);
		assertEquals("李强", text(d, R.id.tv_receiver));
		final Button getCode = (Button) d.findViewById(R.id.btn_get_msg_code);
		click(getCode);
		assertEquals("120秒后重新获取", getCode.getText().toString());
		// The countdown starts at 120 seconds. Waiting for 119 and for a code issued to
		// 13800138001 makes sure the code exists before the text messages arrive.
		Host.await(() -> getCode.getText().toString().equals("119秒后重新获取") && Host.server.smsCode("13800138001") != null, 5000);
		String code = Host.server.smsCode("13800138001");
		// a text that ends at the phrase fills nothing; a long one comes in two parts
		Host.receiveSms("【比特汇】您的短信验证码是：");
		assertEquals("", text(d, R.id.et_msg_code));
		// The code is split across two message parts: its first 3 digits end the first part, and
		// the rest opens the second.
		Host.receiveSms("【比特汇】您的短信验证码是： " + code.substring(0, 3), code.substring(3) + "，10分钟内有效，请勿泄露。");
		assertEquals(code, text(d, R.id.et_msg_code));
		((EditText) d.findViewById(R.id.et_trapasswd)).setText("trade123");
		click(d.findViewById(R.id.btn_ensure));

		PaysuccessActivity done = Host.next(10000);
		click(byText(done.getWindow().getDecorView(), "返回首页"));
		MainTabHostActivity tabs = Host.next(5000);
		click(tabs.findViewById(R.id.tab_icon_personal));
		// The payer's balance becomes 2.5 minus the BTC paid, written with 8 decimals: a payment
		// of 0.3 gives "2.20000000".
		final String left = new BigDecimal("2.5").subtract(new BigDecimal(btc)).setScale(8).toPlainString();
		Host.await(() -> byText(wallet().getWindow().getDecorView(), left) != null, 10000);
		// The receiver, user 10002, gains exactly the amount paid on top of 0.8. Both users'
		// newest bill shows that same amount.
		assertEquals(new BigDecimal("0.8").add(new BigDecimal(btc)),
				get("getMain.action?userId=10002").get("amountBTC").getAsBigDecimal());
		for (String user : new String[] { "10001", "10002" })
			assertEquals(btc, get("getBills.action?pagesize=10&index=0&userId=" + user).getAsJsonArray("list")
					.get(0).getAsJsonObject().get("amount").getAsString());
	}

	@Test
	public void wrongTradePasswordIsCountedAcrossOpeningsAndTheFifthLocks() throws Exception {
		PayActivity pay = openPay("alice", "alice123");
		Dialog shown = null;
		// Five wrong tries. The dialog is opened for tries 1 and 3. Before try 3, the dialog is
		// dismissed and pay is reopened, so the count has to survive a new PayActivity.
		for (int wrong = 1; wrong <= 5; wrong++) {
			if (wrong == 3) {
				shown.dismiss();
				Host.back();
				pay = payFromWallet();
			}
			if (wrong == 1 || wrong == 3) {
				set(pay, R.id.et_input_cny, "600");
				set(pay, R.id.et_pay_address, "13800138002");
				click(pay.findViewById(R.id.btn_do_pay));
				shown = dialog(R.id.do_phone_pay);
			}
			final Dialog d = shown;
			((EditText) d.findViewById(R.id.et_msg_code)).setText("123456");
			((EditText) d.findViewById(R.id.et_trapasswd)).setText("wrong12");
			click(d.findViewById(R.id.btn_ensure));
			// The reminder shows how many tries remain, 5 - wrong: after the third wrong try it
			// offers 2 more.
			final String left = "交易密码不正确，您还可以输入" + (5 - wrong) + "次";
			Host.await(() -> left.equals(text(d, R.id.tv_input_reminder)) || !d.isShowing(), 10000);
			// The dialog stays open for tries 1 to 4 and closes on the fifth, when the lock dialog
			// appears.
			assertEquals(wrong < 5, d.isShowing());
		}
		Dialog lock = dialog(R.id.remindDialog);
		assertEquals("连续5次输错交易密码，需重新登录!", text(lock, R.id.tv_remind_msg));
		click(lock.findViewById(R.id.btn_ensure));
		assertTrue(Host.next(5000) instanceof LoginActivity);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void receiverFromHistoryAndFromThePhoneBook() throws Exception {
		PayActivity pay = openPay("alice", "alice123");
		click(byText(pay.getWindow().getDecorView(), "联系人"));
		ContactsActivity contacts = Host.next(5000);
		final ListView history = (ListView) contacts.findViewById(R.id.lv_history_contacts);
		Host.await(() -> history.getAdapter() != null, 10000);
		// The first history row fills the receiver with 13800138002 and returns to pay.
		shadowOf(history).performItemClick(0);
		pay = Host.settle();
		assertEquals("13800138002", text(pay, R.id.et_pay_address));

		click(byText(pay.getWindow().getDecorView(), "联系人"));
		contacts = Host.next(5000);
		click(contacts.findViewById(R.id.ll_phone_contacts));
		PhoneContactsActivity phones = Host.next(5000);
		ListView list = (ListView) phones.findViewById(R.id.lv_phone_contacts);
		// populateItems makes the ListView build its rows, so the name can be found by text.
		shadowOf(list).populateItems();
		View row = byText(list, "李四");
		// The clickable row is the parent of the TextView showing the name.
		click((View) row.getParent());
		Host.settle();
		// The phone list's result to ContactsActivity is delivered as cancelled. The receiver on
		// pay still ends up as the phone-book number with its "+86" and spaces removed.
		shadowOf(contacts).receiveResult(new Intent(contacts, PhoneContactsActivity.class), Activity.RESULT_CANCELED, null);
		pay = Host.settle();
		assertEquals("13800138013", text(pay, R.id.et_pay_address));
	}

	@Test
	public void scanFromThePayTitleBarAndFromTheTabHost() throws Exception {
		PayActivity pay = openPay("alice", "alice123");
		click(pay.getActionBar().getCustomView().findViewById(R.id.btn_scan));
		Host.next(5000);
		// The decoded text is stored in CaptureActivity.lastScanResult. Returning to pay fills the
		// address and switches to BTC mode with 0.05.
		pick(png("bitcoin:" + PayRulesTest.BOB + "?amount=0.05&label=bob"));
		assertEquals("bitcoin:" + PayRulesTest.BOB + "?amount=0.05&label=bob", CaptureActivity.lastScanResult);
		final PayActivity back = Host.settle();
		assertEquals(PayRulesTest.BOB, text(back, R.id.et_pay_address));
		Host.await(() -> text(back, R.id.et_input_btc).equals("0.05"), 10000);
		assertEquals(View.VISIBLE, back.findViewById(R.id.line_select_btc).getVisibility());

		MainTabHostActivity tabs = Host.back();
		click(tabs.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_scan));
		Host.next(5000);
		// Scanning from the tab host opens a new PayActivity with the scanned address.
		pick(png(PayRulesTest.BOB));
		assertEquals(PayRulesTest.BOB, text(Host.<PayActivity> next(5000), R.id.et_pay_address));

		Host.back();
		click(tabs.getActionBar().getCustomView().findViewById(R.id.mainTab_btn_scan));
		CaptureActivity capture = Host.next(5000);
		// A blank picture holds no code. CaptureActivity finishes, records an empty result, and
		// starts no other activity.
		pick(png(null));
		assertTrue(capture.isFinishing());
		assertEquals("", CaptureActivity.lastScanResult);
		assertEquals(null, shadowOf(Host.app()).getNextStartedActivity());
	}
}
