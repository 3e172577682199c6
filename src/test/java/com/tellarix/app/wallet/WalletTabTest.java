/*
 * Covers the wallet tab and the screens it opens, driving real views with synthetic touches and
 * clicks. wallet() logs in and waits for the address and the default head icon; text, button and
 * qr read labels and QR images; touch and drag build MotionEvent streams; pagesShow checks every
 * attached page of the balance carousel. The first test reads MainActivity's private uiHandler by
 * reflection. It also changes the server's market price and reachability, restoring the server
 * base before the next pull. Every test clears MainActivity.needsReload and mounts external
 * storage first, since files land under btct.
 */
package com.tellarix.app.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.*;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wallet tab and the screens it opens: address QR, receive, deposit. */
public class WalletTabTest extends AppTest {

	/**
	 * The address the test server gives the logged-in user; the address QR tests decode to it.
	 */
	static final String ADDRESS = "15JSYbT5Uvh9QKrJ5fLExH7sjz7naLFH15";

	@Before
	public void resetState() throws Exception {
		MainActivity.needsReload = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** From the start: alice logs in; her wallet shows her address and her head icon is saved. */
	static MainActivity wallet() {
		final MainActivity main = BillsTest.wallet("alice", "alice123");
		// Waits for three results of login: the address shown, the head icon name stored and the
		// icon file written.
		Host.await(() -> ADDRESS.equals(text(main, R.id.tv_btc_address))
				&& "head-default.png".equals(DataHelper.getInstance(main).getUserPreferences().getString("user_icon_name", ""))
				&& new File(Environment.getExternalStorageDirectory(), "btct/head-default.png").exists(), 10000);
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static View button(View root, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches by containment and ignores case, so the loop keeps only an
		// exact match; every match must be a TextView.
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (((TextView) v).getText().toString().equals(label))
				return v;
		throw new AssertionError("no button " + label);
	}

	/** The text of the screen's QR code. */
	static String qr(Activity a) throws Exception {
		// Reads the bitmap behind the screen's QR ImageView.
		return qr(((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
	}

	/** The text of a QR code (its transparent pixels are the light ones). */
	public static String qr(Bitmap b) throws Exception {
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		for (int i = 0; i < px.length; i++)
			px[i] = (px[i] >>> 24) == 0 ? -1 : 0xff000000;
		// HybridBinarizer turns luminance into black and white; decode throws if no code is found.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	static void touch(View v, int action, long time, float y) {
		// x is fixed at 100, and the down time and event time are both the given time.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100, y, 0));
	}

	/** A finger drawn down (or up) a view and lifted after it has stopped. */
	static void drag(View v, int fromY, int toY) {
		// Twenty moves 10 ms apart: drag(v, 400, 0) steps y by -20 down to 0 at 200 ms, then lifts
		// at 1000 ms, 800 ms after the last move.
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, fromY);
		for (int i = 1; i <= 20; i++)
			touch(v, MotionEvent.ACTION_MOVE, t + 10 * i, fromY + (toY - fromY) * i / 20);
		touch(v, MotionEvent.ACTION_UP, t + 1000, toY);
	}

	/** Each page the carousel now holds shows these balances (BTC CNY frozen) or rate (null: any). */
	static boolean pagesShow(ViewPager pager, String balances, String rate) {
		// Only pages currently attached are checked; a page without amountBTC is the rate page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			TextView btc = (TextView) page.findViewById(R.id.amountBTC);
			String shown = btc == null ? ((TextView) page.findViewById(R.id.tv_btc_rate)).getText().toString()
					: btc.getText() + " " + ((TextView) page.findViewById(R.id.amountCNY)).getText() + " "
							+ ((TextView) page.findViewById(R.id.tv_frozenBTC)).getText();
			String wanted = btc == null ? rate : balances;
			// A null expectation skips that kind of page.
			if (wanted != null && !wanted.equals(shown))
				return false;
		}
		return true;
	}

	@Test
	public void walletTabShowsBalancesTurnsRefreshesAndCachesForPay() throws Exception {
		final MainActivity main = wallet();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The three values are the BTC balance, its CNY value and the frozen amount, each as the
		// page formats them.
		assertTrue(pagesShow(pager, "2.50000000 8000.0 0.20000000", null));
		// the carousel turns by itself; the pages it builds then are the other copies
		final int first = pager.getCurrentItem();
		// The carousel's own timer must advance it by one page within 10 s.
		Host.await(() -> pager.getCurrentItem() == first + 1, 10000);
		assertTrue(pagesShow(pager, "2.50000000 8000.0 0.20000000", null));
		// touched: it stands still; released: it turns again
		Field field = MainActivity.class.getDeclaredField("uiHandler");
		field.setAccessible(true);
		final Handler ticks = (Handler) field.get(main);
		// Waits until a message with what 3 is queued, then holds the pager down; 7 s later it
		// must not have moved.
		Host.await(() -> ticks.hasMessages(3), 5000);
		touch(pager, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 50);
		Host.idle(7000);
		assertEquals(first + 1, pager.getCurrentItem());
		touch(pager, MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 50);
		// Releasing the pager lets it turn to the next page.
		Host.await(() -> pager.getCurrentItem() == first + 2, 10000);
		// every ten turns the rate is read again
		Host.server.setMarketPrice("比特汇", 1700.5);
		// Polls every 3 s, up to 40 times, until a rate page shows the new price.
		for (int i = 0; i < 40 && !pagesShow(pager, null, "1700.5"); i++)
			Host.idle(3000);
		assertTrue(pagesShow(pager, "2.50000000 8000.0 0.20000000", "1700.5"));
		// pulled down with no server: the pull ends and says so
		HttpsClient.serverBase = Host.NOWHERE;
		// Dragging 800 px down the scroll view starts a pull to refresh.
		drag(main.findViewById(R.id.main_scroll), 200, 1000);
		Host.await(() -> main.getString(R.string.checkNetIsConn).equals(ShadowToast.getTextOfLatestToast())
				&& !((PullToRefreshScrollView) main.findViewById(R.id.main_scroll)).isRefreshing(), 10000);
		// The server base is restored before the next pull, which would otherwise fail too.
		HttpsClient.serverBase = Host.server.base();
		// pulled down (below the carousel), it reads the balances again
		BillsTest.payBob(1);
		drag(main.findViewById(R.id.main_scroll), 200, 1000);
		Host.await(() -> pagesShow(pager, "2.49900000 8000.0 0.20000000", "1700.5"), 10000);
		// the security info is kept, so pay opens
		assertTrue(DataHelper.getInstance(main).getUserPreferences().getString("security_result", "").contains("\"returnCode\":0"));
		button(main.getWindow().getDecorView(), "付款").performClick();
		assertEquals(PayActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addressQrHasTheIconAndItsMenuCopiesSavesSharesAndCancels() throws Exception {
		MainActivity main = wallet();
		((View) main.findViewById(R.id.tv_btc_address).getParent().getParent()).performClick();
		PurseAddrQRActivity qr = Host.next(5000);
		assertEquals(ADDRESS, qr(qr));
		// -1 means the head icon drawable was not created from a resource id, so it is the saved
		// icon bitmap.
		assertEquals(-1, shadowOf(((ImageView) qr.findViewById(R.id.iv_headicon)).getDrawable()).getCreatedFromResId());
		qr.getActionBar().getCustomView().findViewById(R.id.btn_right).performClick();
		// The right action-bar button opens a menu dialog, and its buttons are searched in the
		// dialog's own window.
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		View root = menu.getWindow().getDecorView();
		button(root, "复制钱包地址").performClick();
		assertEquals(ADDRESS, ((ClipboardManager) qr.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("地址已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		button(root, "保存二维码到手机").performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		// The saved path ends in btct/mqrcode, ten digits and .png; the text after the colon is
		// that file's path, and the file must exist.
		assertTrue(saved, saved.matches("二维码已保存到:.*/btct/mqrcode\\d{10}\\.png"));
		assertTrue(new File(saved.substring(saved.indexOf(':') + 1)).exists());
		button(root, "分享二维码").performClick();
		// Sharing starts a chooser whose wrapped intent carries the image file as EXTRA_STREAM.
		Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).exists());
		button(root, "取消").performClick();
		assertFalse(menu.isShowing());
	}

	@Test
	public void receiveMakesAnAmountQrAndRefusesNoAmount() throws Exception {
		MainActivity main = wallet();
		button(main.getWindow().getDecorView(), "收款").performClick();
		ReceiveActivity receive = Host.next(5000);
		View create = button(receive.getWindow().getDecorView(), "生成收款二维码");
		Thread.sleep(700); // taps closer than 600 ms are dropped as double taps
		create.performClick();
		// With no amount, a toast asks for one and no screen starts.
		assertEquals("请输入收款金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		((EditText) receive.findViewById(R.id.et_receive_btc_amount)).setText("0.50");
		Thread.sleep(700);
		create.performClick();
		PurseAddrQRActivity qr = Host.next(5000);
		// The amount is kept as typed, 0.50, in both the URI and the label.
		assertEquals("bitcoin:" + ADDRESS + "?amount=0.50", qr(qr));
		assertEquals("0.50", text(qr, R.id.tv_pop_receive_btc_amount));
		assertEquals(View.VISIBLE, qr.findViewById(R.id.ll_show_receive_amount).getVisibility());
		// In this mode the QR screen shows the amount row and the receive title.
		assertEquals("收款二维码", ((TextView) qr.getActionBar().getCustomView().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void depositShowsTheAddressQr() throws Exception {
		MainActivity main = wallet();
		button(main.getWindow().getDecorView(), "充值").performClick();
		DepositActivity deposit = Host.next(5000);
		// Deposit opens the QR screen and finishes itself.
		PurseAddrQRActivity qr = Host.next(5000);
		assertTrue(deposit.isFinishing());
		assertEquals(ADDRESS, qr(qr));
		// Without an amount, the amount row stays hidden.
		assertEquals(View.GONE, qr.findViewById(R.id.ll_show_receive_amount).getVisibility());
	}
}
