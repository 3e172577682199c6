/*
 * Checks how bills are rendered: AccountAdapter rows built from hand-made Account objects, and
 * AccountDetailActivity screens loaded from the local server's getBillDetail action. Before each
 * test, the current user id and a cached login result are written into the preferences and
 * DataHelper is reloaded, so both parts see user 10001 as the viewer. bill builds the adapter's
 * input, detail opens a bill screen and waits for its layout, and shows flattens the shown amount,
 * unit and chosen fields into one string for comparison.
 */
package com.tellarix.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.AccountDetailActivity;
import com.tellarix.app.adpater.AccountAdapter;
import com.tellarix.app.entity.UserAccountList.Account;
import com.tellarix.app.util.DataHelper;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

/** The rules the bills rest on: a bill row's sign and unit, a bill detail's fields per type. */
public class WalletRulesTest extends AppTest {

	@Before
	public void signInAlice() throws Exception {
		// alice signed in, as LoginActivity leaves her
		Host.app().getSharedPreferences("com.tellarix.app.preferences", 0).edit().putString("current_user_id", "10001").commit();
		// The user's own preferences file is named after the id and holds the login result JSON.
		Host.app().getSharedPreferences("10001", 0).edit().putString("loginUserResult", "{\"userId\":\"10001\",\"userName\":\"alice\"}").commit();
		// DataHelper is a singleton; reloading makes it pick up the id just written.
		DataHelper.getInstance(Host.app()).loadCurrentUserId();
	}

	static Account bill(int type, String amount, String target, String targetId, String payType, String offline) {
		// The shop type and CNY amount are the same for every bill; only the other fields vary per
		// row.
		Account a = new Account();
		a.setBillType(type);
		a.setAmount(amount);
		a.setTarget(target);
		a.setTargetId(targetId);
		a.setPayType(payType);
		a.setOffline(offline);
		a.setShopType("1");
		a.setAmountCny("495.00");
		return a;
	}

	@Test
	public void billRowsAreSignedAndInBtcMbtcOrCny() {
		// Each row holds the bill, the expected signed amount and the expected unit. Amounts under
		// 0.01 BTC show in mBTC (0.005 → 5, 0.0095 → 9.5), pay type 1 shows in CNY, and an offline
		// type-3 bill shows its CNY amount. Trailing zeros go (0.0100 → 0.01, 100.00 → 100). A
		// plus marks a target that equals the user's name or a target id that equals the user's
		// id.
		Object[][] rows = {
				{ bill(1, "0.005", "alice", "", "0", null), "+5", "mBTC" },
				{ bill(1, "0.02", "coinshop", "", "0", null), "-0.02", "BTC" },
				{ bill(1, "12.50", "coinshop", "", "1", null), "-12.5", "CNY" },
				{ bill(2, "1.2", "", "", "0", null), "+1.2", "BTC" },
				{ bill(3, "0.3", "bob", "10001", "0", "1"), "+495.00", "CNY" },
				{ bill(3, "0.3", "bob", "10001", "0", "0"), "+0.3", "BTC" },
				{ bill(3, "0.3", "bob", "10002", "0", "0"), "-0.3", "BTC" },
				{ bill(4, "0.0100", "", "", "0", null), "-0.01", "BTC" },
				{ bill(5, "0.001", "alice", "", "0", null), "+1", "mBTC" },
				{ bill(5, "0.5", "coinshop", "", "0", null), "-0.5", "BTC" },
				{ bill(6, "100.00", "", "", "1", null), "-100", "CNY" },
				{ bill(7, "5000.00", "", "", "1", null), "+5000", "CNY" },
				{ bill(8, "0.005", "13900139000", "10001", "0", null), "+5", "mBTC" },
				{ bill(8, "0.0095", "13900139000", "", "0", null), "-9.5", "mBTC" } };
		ArrayList<Account> list = new ArrayList<Account>();
		for (Object[] row : rows)
			list.add((Account) row[0]);
		AccountAdapter adapter = new AccountAdapter(Host.app(), list);
		for (int i = 0; i < rows.length; i++) {
			// Rows are built without a parent; each row's amount and unit texts are joined for
			// comparison, and the row index labels a failure.
			View view = adapter.getView(i, null, null);
			String shown = ((TextView) view.findViewById(R.id.transfer_amount)).getText() + " "
					+ ((TextView) view.findViewById(R.id.amount_list_btcicon)).getText();
			assertEquals("row " + i, rows[i][1] + " " + rows[i][2], shown);
		}
	}

	static AccountDetailActivity detail(String userId, int billId) {
		// The screen takes the action path in ip and the query in requestData, and loads the
		// detail itself.
		final AccountDetailActivity a = Host.start(new Intent(Host.app(), AccountDetailActivity.class)
				.putExtra("ip", "getBillDetail.action?").putExtra("requestData", "userId=" + userId + "&billId=" + billId));
		Host.await(() -> a.findViewById(R.id.ll_account_detail).getVisibility() == View.VISIBLE, 10000);
		return a;
	}

	/** The amount with its unit, then the texts of these fields ("-" for a hidden one). */
	static String shows(Activity a, int... ids) {
		StringBuilder s = new StringBuilder(WalletTabTest.text(a, R.id.transfer2_amount) + " " + WalletTabTest.text(a, R.id.transfer2_amount_cny_title));
		for (int id : ids) {
			TextView view = (TextView) a.findViewById(id);
			// A field that is not visible adds "-", so hidden fields stay distinguishable from
			// empty ones.
			s.append(" | ").append(view.getVisibility() == View.VISIBLE ? view.getText() : "-");
		}
		return s.toString();
	}

	@Test
	public void billDetailsShowTheFieldsOfTheirType() throws Exception {
		// Bill 9 is the payer's side and bill 10 the receiver's; 0.001 BTC shows as 1 mBTC with
		// opposite signs.
		BillsTest.payBob(1); // bills 9 (alice's) and 10 (bob's): 0.001 BTC
		int to = R.id.transfer2_to_user, where = R.id.transfer2_email_title, serial = R.id.transfer2_serialNumber;
		int remark = R.id.transfer2_remark, cny = R.id.tv_show_cny_amount, state = R.id.transfer2_state;
		AccountDetailActivity shop = detail("10001", 7);
		assertEquals("-0.02 BTC | - | 比特币纪念币 | S20150312112000007", shows(shop, to, where, serial));
		// A shop bill shows the shop drawable as its icon.
		assertEquals(R.drawable.ic_shanghu, shadowOf(((ImageView) shop.findViewById(R.id.transfer2_iv_detail)).getDrawable()).getCreatedFromResId());
		assertEquals("+1.2 BTC | " + WalletTabTest.ADDRESS, shows(detail("10001", 1), where));
		assertEquals("-0.3 BTC | 李强 | 13800138002 | 午饭AA | 495.00", shows(detail("10001", 3), to, where, remark, cny));
		assertEquals("-0.5 BTC | 17bBGood931n8kxYWRRNUhsFcyQre5yNv7 | 转到冷钱包", shows(detail("10001", 5), where, remark));
		assertEquals("-5 mBTC | - | 13900139000 | 已到帐 | 8.25", shows(detail("10001", 6), to, where, state, cny));
		// This amount keeps both decimals with CNY as its unit, and the first field shows the
		// recharge-code string resource.
		assertEquals("5000.00 CNY | " + Host.app().getString(R.string.btcRechargeCode) + " | - | R20150303090000002",
				shows(detail("10001", 2), to, where, serial));
		assertEquals("-1 mBTC | 李强", shows(detail("10001", 9), to));
		// Bill 10 is read as user 10002, the receiver, so it is positive.
		assertEquals("+1 mBTC | 张晓梅", shows(detail("10002", 10), to));
	}
}
