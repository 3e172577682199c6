/*
 * Lets the user buy or sell bitcoin at the server's rate and shows past trades a page at a time.
 * Every request goes through HttpsClient, which calls setResult with the raw reply and the action
 * string. setResult parses the reply with Gson, stores what the handler will need in fields, and
 * posts a numbered message. The handler then updates the views on the thread that created the
 * activity. getConvertInfo fills rate, min, max and the balances, which do_convert checks its
 * input against. listIndex records which offset a list request was made for, so the reply knows
 * whether to replace the rows or append to them. A completed trade or repeal reloads both the info
 * and the first page.
 */
package com.tellarix.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.ConvertListAdapter;
import com.tellarix.app.entity.User;
import com.tellarix.app.entity.UserConvertList;
import com.tellarix.app.entity.UserConvertList.ConvertList;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 小额兑换：按服务器的价格买入或卖出比特币 (人民币结算)，数量在单笔限额 min~max 之内且不超过余额；
 * 下方是兑换记录，未成交的记录可以撤销。以 "doSell" 打开时默认卖出。
 */
public class SmallConvertActivity extends BaseActivity implements HttpCallback,
		ConvertListAdapter.DoRepealListener {

	/**
	 * Same object as this, kept so the anonymous listeners and the handler can pass the activity
	 * where this would mean the inner class.
	 */
	SmallConvertActivity activity;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;

	Button buyButton, sellButton, convertButton;
	TextView rateText, limitText, balanceBtcText, balanceCnyText, cnyAmountText;
	EditText amountInput;
	ListView convertListView;
	TextView noRecordText;
	ConvertListAdapter adapter;
	DefineLoadingDialog loadingDialog;

	/** UserConvertList types: 1 买入, 0 卖出. */
	int type = 1;
	/**
	 * Rate and balances stay 0 until getConvertInfo answers. min and max are BTC amounts per
	 * trade.
	 */
	double rate = 0, min = 0, max = 0, amountBTC = 0, amountCNY = 0;
	/**
	 * Last server msg, written in setResult before the failure message is posted, and read by
	 * showFailure.
	 */
	String message;

	/**
	 * The adapter receives this same list. Cases 5 and 6 change it in place, and showList then
	 * tells the adapter to redraw.
	 */
	ArrayList<ConvertList> converts = new ArrayList<ConvertList>();
	/**
	 * Also the threshold for hasMore: a reply shorter than 15 rows is taken as the last page.
	 */
	int pageSize = 15;
	/** Index of the page asked for last; 0 replaces the rows, later pages are appended. */
	int listIndex = 0;
	/**
	 * The scroll listener reads both flags, so it asks for at most one page at a time and stops
	 * after a short page.
	 */
	boolean hasMore = false, loadingList = false;

	/**
	 * 1 shows the loading dialog, 2 shows the convert info (obj User), 3 a failure (message), 4 a
	 * convert done (obj User), 5 a page of records (obj list), 6 no (more) records, 7 a repeal
	 * done, 8 a failed page of records.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A new dialog is made on every show, and the field keeps only the latest one for
				// later cancel calls.
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;

			case 2:	// 兑换信息：价格、限额、余额
				User info = (User) msg.obj;
				rate = info.getRate();
				min = info.getMin();
				max = info.getMax();
				amountBTC = info.getAmountBTC();
				amountCNY = info.getAmountCNY();
				// showConvertInfo also recomputes the CNY preview, because the rate may have
				// changed.
				showConvertInfo();
				break;

			case 3:	// 失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				showFailure();
				break;

			case 8:	// 兑换记录获取失败
				// loadingList is cleared here, or the scroll listener would never request another
				// page after a failure.
				loadingList = false;
				// Existing rows stay visible. The failure text shows only when the list is empty,
				// because it is the list's empty view.
				if (converts.isEmpty()) {
					noRecordText.setText("兑换记录加载失败");
				}
				showFailure();
				break;

			case 4:	// 兑换已提交
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				User done = (User) msg.obj;
				// status 1: filled at once; 0: pending until the market meets the rate.
				if (done.getStatus() == 1) {
					Tools.showToast(activity, "兑换成功", Tools.gravityCenter);
				} else {
					Tools.showToast(activity, "兑换已提交，等待成交", Tools.gravityCenter);
				}
				amountInput.setText("");
				MainActivity.needsReload = true;
				// Both the rate and the balances may have moved. refreshList asks again from
				// offset 0, so the reply replaces the rows.
				requestConvertInfo();
				refreshList();
				break;

			case 5:	// 兑换记录
				ArrayList<ConvertList> page = (ArrayList<ConvertList>) msg.obj;
				// arg1 is the offset the page was requested at. For example, with 15 rows shown,
				// scrolling asks for offset 15, and the reply is appended to make 30.
				if (msg.arg1 == 0) {
					converts.clear();
				}
				converts.addAll(page);
				// A full page of 15 means more may follow. A page of 7 ends paging.
				hasMore = page.size() >= pageSize;
				showList();
				break;

			case 6:	// 没有(更多)记录
				// Posted for code 0 with no list, or for code 102. At offset 0 it empties the
				// list; later offsets just stop paging.
				if (msg.arg1 == 0) {
					converts.clear();
				}
				hasMore = false;
				showList();
				break;

			case 7:	// 撤销成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, "撤销成功", Tools.gravityCenter);
				MainActivity.needsReload = true;
				requestConvertInfo();
				refreshList();
				break;
			}
		}
	};

	private void initViews() {
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("小额兑换");
		dataHelper = DataHelper.getInstance(activity);

		buyButton = (Button) findViewById(R.id.btn_convert_buy);
		sellButton = (Button) findViewById(R.id.btn_convert_sell);
		convertButton = (Button) findViewById(R.id.btn_do_convert);
		rateText = (TextView) findViewById(R.id.tv_convert_rate);
		limitText = (TextView) findViewById(R.id.tv_convert_limit);
		balanceBtcText = (TextView) findViewById(R.id.tv_convert_amount_btc);
		balanceCnyText = (TextView) findViewById(R.id.tv_convert_amount_cny);
		cnyAmountText = (TextView) findViewById(R.id.tv_convert_cny);
		amountInput = (EditText) findViewById(R.id.et_convert_amount);
		convertListView = (ListView) findViewById(R.id.lv_convert);
		noRecordText = (TextView) findViewById(R.id.tv_convert_none);

		adapter = new ConvertListAdapter(activity, converts);
		adapter.setDoRepealListener(activity);
		convertListView.setAdapter(adapter);
		// noRecordText is shown whenever the adapter has no rows. Its wording is set by showList
		// or by case 8.
		convertListView.setEmptyView(noRecordText);

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectType(1);
			}
		});
		sellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectType(0);
			}
		});

		amountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The CNY preview is recomputed on every keystroke, with the current rate.
				showCnyAmount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 滑到最后一条时加载下一页
		convertListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires once the last row is visible. For example, with 15 rows, first visible row
				// 8 and 7 visible, 8 + 7 >= 15, so offset 15 is requested. totalItemCount > 0
				// keeps an empty list from triggering a load.
				if (totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& hasMore && !loadingList) {
					// The argument is the row count already held, not a page number.
					requestList(converts.size());
				}
			}
		});

		// 从行情页"卖出"或登录后的卖出动作打开时默认卖出
		if ("doSell".equals(getIntent().getAction())) {
			// Any action other than "doSell", including none, opens in buy mode.
			selectType(0);
		} else {
			selectType(1);
		}
		// Shows zeros until the info reply arrives.
		showConvertInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned first, so initViews and the listeners never see a null activity.
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_convert);
		initViews();

		// The two requests run independently. Their replies may come back in either order and are
		// told apart by the action string.
		requestConvertInfo();
		refreshList();
	}

	/**
	 * 切换买入 (1) / 卖出 (0)
	 */
	void selectType(int t) {
		// The same value is sent as &type= in do_convert, so the button state and the submitted
		// side always agree.
		type = t;
		if (type == 1) {
			buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_color));
			buyButton.setTextColor(0xFFFFFFFF);
			sellButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cnybtc_button_false));
			sellButton.setTextColor(0xFF333333);
			convertButton.setText("买入");
		} else {
			sellButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_button_color));
			sellButton.setTextColor(0xFFFFFFFF);
			buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cnybtc_button_false));
			buyButton.setTextColor(0xFF333333);
			convertButton.setText("卖出");
		}
	}

	void showConvertInfo() {
		// Plain Double text, so an unloaded rate shows as "0.0".
		rateText.setText(rate + "");
		limitText.setText(Tools.trimTrailingZeros(Tools.formatEightDecimals(min)) + " ~ "
				+ Tools.trimTrailingZeros(Tools.formatEightDecimals(max)));
		balanceBtcText.setText(Tools.formatEightDecimals(amountBTC));
		balanceCnyText.setText(Tools.formatTwoDecimals(amountCNY));
		showCnyAmount();
	}

	/** 按当前价格折算的人民币金额 */
	void showCnyAmount() {
		String amount = amountInput.getText().toString().trim();
		// A lone "." is treated like empty input, so the preview never tries to use it as a
		// number.
		if (StringUtil.isNotEmpty(amount) && !".".equals(amount)) {
			cnyAmountText.setText(Tools.trimTrailingZeros(Tools.multiplyAndFormat2(amount, rate, activity)));
		} else {
			cnyAmountText.setText("0.0");
		}
	}

	void showFailure() {
		// Checked in this order: no network gives the generic toast; otherwise the server message
		// is shown. When message is empty, nothing is shown.
		if (!NetState.isNetworkAvailable(activity)) {
			Tools.showToast(activity, R.string.checkNetIsConn);
		} else if (StringUtil.isNotEmpty(message)) {
			if (message.contains("网络不给力")) {
				Tools.showToast(activity, message);
			} else {
				Tools.showToast(activity, message, Tools.gravityCenter);
			}
		}
	}

	void showList() {
		// Every list reply passes through here. It ends the in-flight state and puts back the
		// normal empty text after an earlier failure text.
		loadingList = false;
		adapter.refreshAdapter(converts);
		noRecordText.setText("暂时没有兑换记录");
	}

	void requestConvertInfo() {
		new HttpsClient("getConvertInfo.action?", dataHelper.buildSessionQuery(), activity).start();
	}

	void refreshList() {
		requestList(0);
	}

	void requestList(int index) {
		loadingList = true;
		// setResult reads this field when the reply comes, to tag the page with its offset.
		listIndex = index;
		new HttpsClient("getConvertList.action?", dataHelper.buildPageQuery("", pageSize, index), activity).start();
	}

	/**
	 * 提交兑换
	 */
	public void do_convert(View view) {
		// Repeated taps within the double-click window are dropped.
		if (Tools.isDoubleClick()) {
			return;
		}

		// Checks run in this order: empty, number format, rate loaded, min, max, balance, network.
		// The first one that fails shows a toast and stops.
		String amount = amountInput.getText().toString().trim();
		if (StringUtil.isEmpty(amount) || ".".equals(amount)) {
			Tools.showToast(activity, "请输入兑换数量", Tools.gravityCenter);
			return;
		}

		double btc;
		try {
			btc = Double.parseDouble(amount);
		} catch (Exception e) {
			Tools.showToast(activity, "金额输入错误", Tools.gravityCenter);
			return;
		}

		// rate is still 0 before getConvertInfo has answered, so trading is refused rather than
		// sent at rate 0.
		if (rate <= 0) {
			Tools.showToast(activity, "哎呀，网络出错了，请稍候重试", Tools.gravityCenter);
			return;
		}

		// For example, with limits 0.001 ~ 1, an amount of 0.0005 fails here and 1.5 fails at the
		// next check.
		if (btc < min) {
			Tools.showToast(activity, "单笔兑换数量不能小于"
					+ Tools.trimTrailingZeros(Tools.formatEightDecimals(min)) + " BTC", Tools.gravityCenter);
			return;
		}
		if (btc > max) {
			Tools.showToast(activity, "单笔兑换数量不能大于"
					+ Tools.trimTrailingZeros(Tools.formatEightDecimals(max)) + " BTC", Tools.gravityCenter);
			return;
		}

		if (type == 1) {
			// Buying checks the CNY cost, worked out the same way as the preview. For example,
			// 0.01 BTC at rate 30000 costs 300, which must not exceed amountCNY. Selling compares
			// the BTC amount with amountBTC instead.
			double cny = Double.parseDouble(Tools.multiplyAndFormat2(amount, rate, activity));
			if (cny > amountCNY) {
				Tools.showToast(activity, "人民币余额不足", Tools.gravityCenter);
				return;
			}
		} else {
			if (btc > amountBTC) {
				Tools.showToast(activity, "比特币余额不足", Tools.gravityCenter);
				return;
			}
		}

		if (!NetState.isNetworkAvailable(activity)) {
			Tools.showToast(activity, R.string.checkNetIsConn);
			return;
		}

		// The dialog is cancelled by case 3 or case 4, depending on the result.
		handler.sendEmptyMessage(1);
		// The amount goes out exactly as typed. The rate is the one held locally from the last
		// info reply.
		String query = dataHelper.buildSessionQuery() + "&type=" + type
				+ "&amount=" + amount + "&rate=" + rate;
		new HttpsClient("convert.action?", query, activity).start();
	}

	/**
	 * 撤销未成交的兑换 (ConvertListAdapter 的撤销按钮)
	 */
	@Override
	public void doRepeal(final int position, final String id) {
		if (!NetState.isNetworkAvailable(activity)) {
			Tools.showToast(activity, R.string.checkNetIsConn);
			return;
		}

		// The result arrives as case 7 on success or case 3 on failure, and both cancel this
		// dialog.
		handler.sendEmptyMessage(1);
		String query = dataHelper.buildSessionQuery() + "&id=" + id;
		new HttpsClient("repealConvert.action?", query, activity).start();
	}

	@Override
	public void setResult(String result, String action) {
		// 当返回为空时，网络异常
		if (StringUtil.isEmpty(result)) {
			message = getResources().getString(R.string.checkNetIsConn);
			// A failed list request goes to case 8, which also clears loadingList. Any other
			// action goes to case 3.
			handler.sendEmptyMessage(action.equals("getConvertList.action?") ? 8 : 3);
			return;
		}

		Gson gson = new Gson();
		if (action.equals("getConvertList.action?")) {
			UserConvertList convertList = gson.fromJson(result, UserConvertList.class);
			// Read here, so the message carries the offset of the request being answered.
			int index = listIndex;
			// Code 0 with rows goes to case 5. Code 0 with no list, or code 102, means no records.
			// Any other code is parsed again as User to read its msg for case 8.
			if (convertList.getReturnCode() == 0 && convertList.getList() != null) {
				handler.obtainMessage(5, index, 0, convertList.getList()).sendToTarget();
			} else if (convertList.getReturnCode() == 0 || convertList.getReturnCode() == 102) {
				handler.obtainMessage(6, index, 0).sendToTarget();
			} else {
				message = gson.fromJson(result, User.class).getMsg();
				handler.sendEmptyMessage(8);
			}
			return;
		}

		User user = gson.fromJson(result, User.class);
		// message is set before any message is posted, so the handler always reads this reply's
		// text.
		message = user.getMsg();

		if (action.equals("getConvertInfo.action?")) {
			if (user.getReturnCode() == 0) {
				handler.obtainMessage(2, user).sendToTarget();
			} else {
				handler.sendEmptyMessage(3);
			}
		} else if (action.equals("convert.action?")) {
			if (user.getReturnCode() == 0) {
				handler.obtainMessage(4, user).sendToTarget();
			} else {
				handler.sendEmptyMessage(3);
			}
		} else if (action.equals("repealConvert.action?")) {
			if (user.getReturnCode() == 0) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

}
