/*
 * Exercises the small-convert screen as the test user, whose balances start at 8000.00 CNY and 2.5
 * BTC: a sell filled at once, amounts refused before sending, and a buy left pending and then
 * repealed. Screens come from Host.next in the order the app opens them. The helpers wait on
 * toasts, texts and row counts with Host.await, find buttons by their label, and zero the
 * double-click stamp before each tap so that no tap is dropped.
 */
package com.tellarix.app.market;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.LoginActivity;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.SmallConvertActivity;
import com.tellarix.app.util.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SmallConvertTest extends AppTest {

	/** From the price tab's sell button, logged out: login, then a sell filled at once. */
	@Test
	public void sellAfterLoginFromThePriceTab() throws Exception {
		SmallConvertActivity convert = loginThenConvert("卖出比特币");
		assertEquals("卖出", text(convert, R.id.btn_do_convert));
		assertEquals("2.50000000", text(convert, R.id.tv_convert_amount_btc));
		convertAmount(convert, "0.1", "兑换成功");
		// 2.5 less the 0.1 sold, shown with eight decimals.
		awaitText(convert, R.id.tv_convert_amount_btc, "2.40000000");
		// The list grows from the three rows loginThenConvert waited for to four, with the new
		// order in position 0.
		View row = awaitRows(convert, 4).getAdapter().getView(0, null, null);
		assertEquals("卖出BTC", text(row, R.id.tv_list_title));
		assertEquals("兑换成功", text(row, R.id.tv_state));
		assertEquals("0.1", text(row, R.id.tv_success_counts));
	}

	/** The limits and balances are checked before anything is sent (from the wallet tab). */
	@Test
	public void amountsOutsideLimitsOrBalancesAreRefused() throws Exception {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		click(host.getLocalActivityManager().getCurrentActivity(), "小额兑换");
		SmallConvertActivity convert = Host.next(5000);
		// This path skips loginThenConvert, so it waits for the balance itself.
		awaitText(convert, R.id.tv_convert_amount_cny, "8000.00");
		assertEquals("买入", text(convert, R.id.btn_do_convert));
		convertAmount(convert, "0.0009", "单笔兑换数量不能小于0.001 BTC");
		convertAmount(convert, "10.5", "单笔兑换数量不能大于10 BTC");
		convertAmount(convert, "5", "人民币余额不足");	// 5 BTC cost about 8260 CNY
		// Buy is the screen's starting side; switching to sell makes the next amount check against
		// the BTC balance of 2.5.
		convert.findViewById(R.id.btn_convert_sell).performClick();
		convertAmount(convert, "2.6", "比特币余额不足");
	}

	/** A buy below the market stays pending with its CNY frozen; its repeal gives the CNY back. */
	@Test
	public void buyBelowTheMarketIsPendingUntilRepealed() throws Exception {
		SmallConvertActivity convert = loginThenConvert("买入比特币");
		assertEquals("买入", text(convert, R.id.btn_do_convert));
		BigDecimal rate = new BigDecimal(text(convert, R.id.tv_convert_rate));
		// With the market 50 above the rate the screen shows, a buy at that rate does not fill.
		Host.server.setMarketPrice("比特汇", rate.doubleValue() + 50);
		convertAmount(convert, "0.1", "兑换已提交，等待成交");	// at the rate shown
		// The frozen CNY is 0.1 × rate at two places, half up: a rate of 1652.345 gives 165.2345,
		// so 165.23, and a balance of 7834.77.
		String frozen = rate.divide(BigDecimal.TEN).setScale(2, RoundingMode.HALF_UP).toPlainString();
		awaitText(convert, R.id.tv_convert_amount_cny, new BigDecimal("8000").subtract(new BigDecimal(frozen)).toPlainString());
		ListView list = awaitRows(convert, 4);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("买入BTC", text(row, R.id.tv_list_title));
		assertEquals("-" + frozen, text(row, R.id.tv_amount_cny));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_repeal).getVisibility());
		// The repeal tap follows the convert tap closely, so the stamp is cleared again.
		resetDoubleClick();
		row.findViewById(R.id.btn_repeal).performClick();
		awaitToast("撤销成功");
		awaitText(convert, R.id.tv_convert_amount_cny, "8000.00");
		// The row is taken again from the adapter, since the view taken earlier was built from the
		// old data.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("已撤销", text(row, R.id.tv_state));
		assertEquals(View.GONE, row.findViewById(R.id.btn_repeal).getVisibility());
	}

	/** Logged out, a button of the price tab; login; the tab host then opens the convert screen. */
	private static SmallConvertActivity loginThenConvert(String button) throws Exception {
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		click(host.getLocalActivityManager().getCurrentActivity(), button);
		// Two screens follow the tap; the second is the login screen.
		Host.next(5000);
		final LoginActivity login = Host.next(5000);
		((EditText) login.findViewById(R.id.et_user_name)).setText("alice");
		((EditText) login.findViewById(R.id.et_login_password)).setText("alice123");
		login.findViewById(R.id.btn_login).performClick();
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return login.isFinishing();
			}
		}, 15000);
		// After the login the tab host opens the convert screen, which then needs its balance and
		// its three rows.
		Host.settle();
		SmallConvertActivity convert = Host.next(5000);
		awaitText(convert, R.id.tv_convert_amount_cny, "8000.00");
		awaitRows(convert, 3);
		return convert;
	}

	private static void convertAmount(SmallConvertActivity convert, String amount, String toast) throws Exception {
		((EditText) convert.findViewById(R.id.et_convert_amount)).setText(amount);
		resetDoubleClick();
		convert.findViewById(R.id.btn_do_convert).performClick();
		awaitToast(toast);
	}

	private static ListView awaitRows(Activity activity, final int count) {
		final ListView list = (ListView) activity.findViewById(R.id.lv_convert);
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return list.getAdapter().getCount() == count;
			}
		}, 15000);
		return list;
	}

	private static void awaitToast(final String toast) {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return toast.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 15000);
		// Clearing the toast lets a later wait for the same text match only a new toast.
		ShadowToast.reset();
	}

	private static void awaitText(final Activity activity, final int id, final String value) {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return value.equals(text(activity, id));
			}
		}, 15000);
	}

	/** Clicks the view showing this text (the layouts give these buttons no id). */
	private static void click(Activity activity, String label) throws Exception {
		resetDoubleClick();
		find(activity.getWindow().getDecorView(), label).performClick();
	}

	private static View find(View view, String label) {
		// Depth-first search: returns the first TextView, buttons included, whose text equals the
		// label, or null if none, in which case click fails with a NullPointerException.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Tools.isDoubleClick drops a click within 600 ms of real time of the one before. */
	private static void resetDoubleClick() throws Exception {
		// Zero makes the next tap look far from any earlier one.
		Host.set(Tools.class, "lastClickTime", 0L);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
