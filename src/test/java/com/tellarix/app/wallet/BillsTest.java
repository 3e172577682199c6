/*
 * Drives the bills screen end to end on Robolectric against the local test server. payBob adds
 * bills through the server's pay action, wallet and bills log a user in and open the bills list
 * from the wallet tab, and rows, toEnd and awaitFooter read and scroll the pull-to-refresh list.
 * To force a failed load, a test points HttpsClient.serverBase at Host.NOWHERE, and it must
 * restore Host.server.base() before the retry.
 */
package com.tellarix.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.AccountActivity;
import com.tellarix.app.activity.AccountDetailActivity;
import com.tellarix.app.activity.MainActivity;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.net.HttpsClient;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My bills: pages of 15, their ends, failures and retries, a bill's detail. */
public class BillsTest extends AppTest {

	@Before
	public void clearNeedsReload() throws Exception {
		// The flag is static, so it is cleared before each test instead of carrying over from the
		// last one.
		MainActivity.needsReload = false;
	}

	/** alice pays bob n times (small payments need no code): n more bills on each side. */
	static void payBob(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Calls the server directly with user 10001 as payer; the remark is the loop index, so
			// the newest bill carries n − 1.
			InputStream in = new URL(Host.server.base()
					+ "btcPay.action?userId=10001&receiver=bob&amount=0.001&rmbAmount=1.65&flag=2&remark=" + i).openStream();
			// The raw JSON must contain returnCode 0; a refused payment would throw off the bill
			// counts the tests expect.
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"returnCode\":0"));
			in.close();
		}
	}

	/** From the start: the user logs in and is on the wallet tab. */
	static MainActivity wallet(String user, String password) {
		Host.startApp();
		MainTabHostActivity host = Host.login(user, password);
		// The tab host runs its tabs as local activities; after login the current one is the
		// wallet.
		return (MainActivity) host.getLocalActivityManager().getCurrentActivity();
	}

	/** The wallet tab's bills row opens the bills. */
	static AccountActivity bills(MainActivity main) {
		((View) WalletTabTest.button(main.getWindow().getDecorView(), "我的账单").getParent()).performClick();
		// The clicked view is the label's parent, the whole row; Host.next waits up to 5000 ms for
		// the screen it starts.
		return Host.next(5000);
	}

	static ListView list(AccountActivity a) {
		// The id belongs to the pull-to-refresh wrapper; the rows live in its inner ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.listView_account)).getRefreshableView();
	}

	static int rows(AccountActivity a) {
		ListView list = list(a);
		// getCount includes header and footer views, so they are subtracted: for example, 17 items
		// with one header and one footer give 15. A list with no adapter yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list with the finger until its end shows. */
	static void toEnd(ListView list) {
		// Makes at most 20 upward drags and stops once the last item, footer included, is visible.
		int i = 0;
		do {
			WalletTabTest.drag(list, 400, 0);
			Host.idle(100);
		} while (++i < 20 && list.getLastVisiblePosition() < list.getCount() - 1);
	}

	static void awaitFooter(final AccountActivity a, final String text) {
		Host.await(() -> {
			// tv_again is the footer text; it must be visible and show exactly the expected
			// message.
			TextView again = (TextView) a.findViewById(R.id.tv_again);
			return again != null && again.getVisibility() == View.VISIBLE && again.getText().toString().equals(text);
		}, 10000);
	}

	@Test
	public void billsLoadPageByPageAndOpenTheirDetail() throws Exception {
		payBob(14); // 20 bills: 15, then a short page of 5
		final AccountActivity a = bills(wallet("alice", "alice123"));
		ListView list = list(a);
		// The first page holds 15 rows; scrolling to the end loads the remaining 5.
		Host.await(() -> rows(a) == 15, 10000);
		toEnd(list);
		Host.await(() -> rows(a) == 20, 10000);
		awaitFooter(a, "没有更多数据了");
		// the newest bill: alice's last payment to bob
		ListAdapter rows = list.getAdapter();
		// Headers come first, so the first bill sits at position getHeaderViewsCount.
		int first = list.getHeaderViewsCount();
		list.performItemClick(rows.getView(first, null, list), first, rows.getItemId(first));
		final AccountDetailActivity detail = Host.next(5000);
		Host.await(() -> detail.findViewById(R.id.ll_account_detail).getVisibility() == View.VISIBLE, 10000);
		// 0.001 BTC shows as 1 mBTC with a minus for the payer; the remark 13 belongs to the last
		// of the 14 payments (indexes 0 to 13).
		assertEquals("-1 mBTC | 李强 | bob | 13 | 1.65", WalletRulesTest.shows(detail, R.id.transfer2_to_user,
				R.id.transfer2_email_title, R.id.transfer2_remark, R.id.tv_show_cny_amount));
	}

	@Test
	public void pagingEndsOn102AndRetriesAfterAFailure() throws Exception {
		payBob(24); // 30 bills: two full pages, then 102
		final AccountActivity a = bills(wallet("alice", "alice123"));
		Host.await(() -> rows(a) == 15, 10000);
		// With the server unreachable, the next page fails: the footer offers a retry, and a toast
		// asks the user to check the network.
		HttpsClient.serverBase = Host.NOWHERE;
		toEnd(list(a));
		awaitFooter(a, "加载失败，点击重试");
		assertEquals(a.getString(R.string.checkNetIsConn), ShadowToast.getTextOfLatestToast());
		HttpsClient.serverBase = Host.server.base();
		// Tapping the footer reloads the failed page, which brings the list to 30 rows and hides
		// the footer.
		a.findViewById(R.id.tv_again).performClick();
		Host.await(() -> rows(a) == 30, 10000);
		assertEquals(View.GONE, a.findViewById(R.id.tv_again).getVisibility());
		// The third request finds no more bills, and the count stays at 30.
		toEnd(list(a));
		awaitFooter(a, "没有更多数据了");
		assertEquals(30, rows(a));
	}

	@Test
	public void firstPageFailureRetriesOnTapThenSaysNoBills() throws Exception {
		MainActivity main = wallet("carol", "carol123");
		// The failure is set before the screen opens, so the very first page fails and the empty
		// view shows its tap-to-retry text.
		HttpsClient.serverBase = Host.NOWHERE;
		final AccountActivity a = bills(main);
		Host.await(() -> a.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE, 10000);
		assertEquals("加载失败，点击屏幕重试", WalletTabTest.text(a, R.id.tv_wrong_msg));
		HttpsClient.serverBase = Host.server.base();
		// This user has no bills, so the successful retry shows the no-records text in the same
		// empty view.
		a.findViewById(R.id.ll_none_data).performClick();
		Host.await(() -> "暂时没有交易记录，点击屏幕刷新".equals(WalletTabTest.text(a, R.id.tv_wrong_msg))
				&& a.findViewById(R.id.ll_none_data).getVisibility() == View.VISIBLE, 10000);
	}
}
