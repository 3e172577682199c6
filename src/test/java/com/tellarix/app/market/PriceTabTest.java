/*
 * Checks the price list in two ways: live, against the test server through the price tab, and
 * directly, by feeding PriceListAdapter hand-made lists. Row 0 uses the summary layout's ids
 * (suffix 2) and the other rows the one-line ids (suffix 1), which is why every check names its
 * ids. A rise shows red with ic_up, a fall green with ic_down, and no change shows the normal
 * colour with no arrow.
 */
package com.tellarix.app.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.PriceActivity;
import com.tellarix.app.adpater.PriceListAdapter;
import com.tellarix.app.entity.PriceList;
import com.tellarix.app.entity.PriceList.Price;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class PriceTabTest extends AppTest {

	@Test
	public void priceTabShowsMarketsAndColoursEachRefresh() {
		MainTabHostActivity host = (MainTabHostActivity) Host.startApp();
		PriceActivity price = (PriceActivity) host.getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) price.findViewById(R.id.lv_price);
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Rows are read with getChildAt, which holds only laid-out rows, so at least three
				// must be on screen besides the adapter's five markets.
				return list.getAdapter() != null && list.getAdapter().getCount() == 5 && list.getChildCount() >= 3;
			}
		}, 30000);
		// the first market is the summary row, the others are one-line rows with a hidden detail
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_price2).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_price1).getVisibility());
		assertEquals("比特汇", text(list.getChildAt(0), R.id.tv_source2));
		assertEquals("OKCoin", text(list.getChildAt(1), R.id.tv_source1));
		list.getChildAt(2).findViewById(R.id.ll_price1).performClick();
		Host.idle(100);
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.ll_price1_detail).getVisibility());
		// Only the tapped row opens its detail; row 1 stays closed.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ll_price1_detail).getVisibility());

		// the list is asked again while shown: a rise is red with the up arrow, a fall green with the down arrow
		Host.server.setMarketPrice("比特汇", 1900);
		Host.server.setMarketPrice("OKCoin", 1400);
		// A positive limit waits for a last above it, a negative one for a last below its size:
		// above 1850 after the move to 1900, below 1450 after the move to 1400.
		awaitLast(list, 0, R.id.tv_last2, 1850);
		assertColour(list.getChildAt(0), R.id.tv_last2, R.id.iv_state_yuan2, R.color.red_price, R.drawable.ic_up);
		awaitLast(list, 1, R.id.tv_last1, -1450);
		assertColour(list.getChildAt(1), R.id.tv_last1, R.id.iv_state_yuan1, R.color.green_price, R.drawable.ic_down);
		assertColour(list.getChildAt(1), R.id.tv_dollar1, R.id.iv_state_d1, R.color.green_price, R.drawable.ic_down);
	}

	/** PriceListAdapter's rule: each refresh compares the new last with the one before it. */
	@Test
	public void adapterColoursRisesAndFallsAcrossRefreshes() {
		ArrayList<Price> first = prices("10.5", "20", "30");
		PriceListAdapter adapter = new PriceListAdapter(Host.app(), first);
		// Each row compares its new last with the old list's entry at the same index: 10.7 over
		// 10.5 rises, 19.9 under 20 falls, 30 against 30 is unchanged.
		adapter.refreshAdapter(prices("10.7", "19.9", "30"), first);
		assertColour(adapter.getView(0, null, null), R.id.tv_last2, R.id.iv_state_yuan2, R.color.red_price, R.drawable.ic_up);
		assertColour(adapter.getView(1, null, null), R.id.tv_last1, R.id.iv_state_yuan1, R.color.green_price, R.drawable.ic_down);
		View same = adapter.getView(2, null, null);
		assertEquals(null, ((ImageView) same.findViewById(R.id.iv_state_yuan1)).getDrawable());
		// that row in a recycled view that showed a fall: plain text, no arrow
		View reused = adapter.getView(2, adapter.getView(1, null, null), null);
		assertEquals(null, ((ImageView) reused.findViewById(R.id.iv_state_yuan1)).getDrawable());
		assertEquals(same.getResources().getColor(R.color.normal_price), ((TextView) reused.findViewById(R.id.tv_last1)).getCurrentTextColor());
		// a later refresh compares with the refresh before it, not with the first list
		ArrayList<Price> second = prices("10.7", "19.9", "30");
		// Against the second list: 10.6 falls from 10.7, 20.1 rises from 19.9, 30.1 rises from 30.
		adapter.refreshAdapter(prices("10.6", "20.1", "30.1"), second);
		assertColour(adapter.getView(0, null, null), R.id.tv_last2, R.id.iv_state_yuan2, R.color.green_price, R.drawable.ic_down);
		assertColour(adapter.getView(1, null, null), R.id.tv_last1, R.id.iv_state_yuan1, R.color.red_price, R.drawable.ic_up);
		assertColour(adapter.getView(2, null, null), R.id.tv_last1, R.id.iv_state_yuan1, R.color.red_price, R.drawable.ic_up);
	}

	private static ArrayList<Price> prices(String... lasts) {
		StringBuilder json = new StringBuilder("{list:[");
		for (int i = 0; i < lasts.length; i++)
			json.append(i == 0 ? "" : ",").append("{source:'m").append(i).append("',last:'").append(lasts[i]).append("'}");
		return new Gson().fromJson(json.append("]}").toString(), PriceList.class).getList();
	}

	/** Waits until row's last is above (limit > 0) or below (limit < 0) |limit|. */
	private static void awaitLast(final ListView list, final int row, final int id, final double limit) {
		Host.await(new BooleanSupplier() {
			public boolean getAsBoolean() {
				View v = list.getChildAt(row);
				double last = Double.parseDouble(text(v, id));
				// The row's text must parse as a number, else parseDouble throws inside the wait.
				return limit > 0 ? last > limit : last < -limit;
			}
		}, 30000);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertColour(View row, int textId, int arrowId, int colour, int arrow) {
		TextView text = (TextView) row.findViewById(textId);
		assertEquals(text.getResources().getColor(colour), text.getCurrentTextColor());
		ImageView image = (ImageView) row.findViewById(arrowId);
		// The arrow is identified by the resource id Robolectric records for the drawable it was
		// made from.
		assertEquals(arrow, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
