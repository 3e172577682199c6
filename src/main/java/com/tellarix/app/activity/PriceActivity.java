/*
 * Price tab that keeps its quotes fresh while visible. onResume posts message 1, and message 1
 * requests the list and schedules itself again; onPause removes the pending message. setResult
 * parses the reply and posts message 2 with the list, or message 3, so all view work happens in
 * handleMessage. The list shown before is kept so the adapter can compare old and new prices. The
 * buy and sell handlers open the small-exchange page, or the login page when no user is stored.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.PriceListAdapter;
import com.tellarix.app.entity.PriceList;
import com.tellarix.app.entity.PriceList.Price;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 比特币行情 (MainTabHostActivity 的第0个标签页，没有自己的标题栏)。显示期间每隔几秒刷新一次，
 * 与上次的价格比较，涨红跌绿。底部的买入/卖出进入小额兑换，未登录时先登录。
 */
public class PriceActivity extends Activity implements HttpCallback {

	PriceActivity activity;
	DataHelper dataHelper;

	ListView priceListView;
	TextView emptyText;
	PriceListAdapter adapter;

	/** The prices now shown and the ones shown before them, compared to colour rises and falls. */
	ArrayList<Price> list, last_list;

	/**
	 * Milliseconds between requests: 5000 gives one request every five seconds. The next one is
	 * scheduled right after sending, not after the reply arrives.
	 */
	int refreshInterval = 5000;

	/**
	 * 1 requests the prices and schedules the next request, 2 shows a received list (obj), 3 a
	 * failed request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	// 定时刷新
				requestPriceList();
				// The loop runs from onResume to onPause, which removes the pending message.
				sendEmptyMessageDelayed(1, refreshInterval);
				break;
			case 2:	// 行情已到
				ArrayList<Price> prices = (ArrayList<Price>) msg.obj;
				// The lists shift before replacing, so last_list holds what was on screen and
				// refreshAdapter can colour each change. On the very first list, no adapter exists
				// yet and no comparison is made.
				last_list = list;
				list = prices;
				// The first good reply creates the adapter and attaches it. Later replies only
				// refresh it in place.
				if (adapter == null) {
					adapter = new PriceListAdapter(activity, list);
					priceListView.setAdapter(adapter);
				} else {
					adapter.refreshAdapter(list, last_list);
				}
				break;
			case 3:	// 获取失败：已有行情时保留，没有时提示
				// Once prices have been shown, a failed request leaves them on screen. The error
				// text appears only in the empty view, before the first list arrives.
				if (adapter == null) {
					emptyText.setText("行情获取失败，请检查网络");
				}
				break;
			}
		}
	};

	private void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		priceListView = (ListView) findViewById(R.id.lv_price);
		emptyText = (TextView) findViewById(R.id.tv_price_empty);
		priceListView.setEmptyView(emptyText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing first ensures a single refresh chain even if a message is still queued. The
		// undelayed send loads prices at once instead of waiting one interval.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(1);
	}

	void requestPriceList() {
		new HttpsClient("getPriceList.action?", "", activity).start();
	}

	/**
	 * 买入比特币：已登录时进入小额兑换，否则先登录 (登录后由 MainTabHostActivity 打开小额兑换)
	 */
	public void do_buy(View view) {
		if (Tools.isDoubleClick()) {
			return;
		}
		Intent intent = new Intent();
		// A non-null user preference is treated as logged in.
		if (dataHelper.getUserPreferences() != null) {
			intent.setClass(activity, SmallConvertActivity.class);
		} else {
			intent.setClass(activity, SelectLoginActivity.class);
			// This action is set only on the login route; once logged in, the small-exchange page
			// opens with no action.
			intent.setAction("doBuy");
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * 卖出比特币：小额兑换以卖出打开
	 */
	public void do_sell(View view) {
		if (Tools.isDoubleClick()) {
			return;
		}
		Intent intent = new Intent();
		if (dataHelper.getUserPreferences() != null) {
			intent.setClass(activity, SmallConvertActivity.class);
		} else {
			intent.setClass(activity, SelectLoginActivity.class);
		}
		// Unlike do_buy, "doSell" is set on both routes, so the sell choice reaches the
		// small-exchange page directly or passes through login.
		intent.setAction("doSell");
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void setResult(String result, String action) {
		// Replies for any other action are ignored.
		if (action.equals("getPriceList.action?")) {
			PriceList priceList = null;
			if (StringUtil.isNotEmpty(result)) {
				try {
					priceList = new Gson().fromJson(result, PriceList.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// An empty result, JSON that fails to parse, a null list and an empty list are all
			// treated as failure (message 3).
			if (priceList != null && priceList.getList() != null
					&& priceList.getList().size() > 0) {
				Message m = handler.obtainMessage(2, priceList.getList());
				m.sendToTarget();
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

}
