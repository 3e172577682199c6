/*
 * Shows the detail of one bill fetched from the server, and picks the icon, labels and amount
 * format by the bill's numeric type. onCreate calls initViews, which shows the loading panel and
 * starts refreshTask. That task sends the request named by the intent's "ip" and "requestData"
 * extras, with this activity as the callback. setResult parses the reply into the shared account
 * and billType fields and posts message 1 (fill and show details) or message 2 (show the error
 * panel) to handler, which updates the views on the main thread. refresh_data repeats the same
 * request.
 */
package com.tellarix.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.entity.UserAccount;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.google.gson.Gson;

public class AccountDetailActivity extends BaseActivity implements
		HttpCallback {
	/**
	 * Lets the anonymous Runnable and Handler reach this activity as the request callback and as
	 * the context.
	 */
	AccountDetailActivity self;
	DataHelper dataHelper;
	TextView myName;
	TextView toUser;
	TextView typeText;
	TextView dateText;
	TextView stateText;
	TextView amountText;
	TextView amountCnyTitle;
	ImageView detailImage;
	TextView serialNumberText;
	TextView cnyAmountText;
	LinearLayout detailLayout;
	LinearLayout wrongLayout;
	LinearLayout loadingLayout;
	LinearLayout cnyLayout;
	TextView emailTitle;
	TextView amountTypeText;
	TextView toTypeText;
	TextView numberText;
	TextView remarkText;
	TextView remarkTitle;
	/**
	 * Parsed from the account's bill type in setResult before message 1 is posted. It selects the
	 * branch in handleMessage, where the values 1 to 8 each have their own layout.
	 */
	int billType;
	/**
	 * The last reply parsed by setResult and read on the main thread by handleMessage, so it must
	 * be assigned before message 1 is sent.
	 */
	UserAccount account;

	private ActionBarUtil actionBar;

	/**
	 * 格式化转账金额
	 */
	public String formatAmount(String amountGet) {

		// Amounts below 0.01 in absolute value are shown in mBTC. For example, 0.005 becomes 5
		// (0.005 × 1000), formatted by Tools with a leading "+", and -0.005 becomes -5, taking its
		// sign from the number. Zero falls in the non-positive branch, so it gets no "+". Larger
		// amounts such as 0.5 are returned unchanged, and only the unit label becomes BTC. A
		// non-numeric string makes parseDouble throw.
		double amount = Double.parseDouble(amountGet);

		if (Math.abs(amount) < 0.01) {
			amountCnyTitle.setText("mBTC");
			if (amount > 0) {
				amountGet = "+"
						+ Tools.trimTrailingZeros(Tools
								.formatEightDecimals(amount * 1000));
			} else {
				amountGet = Tools.trimTrailingZeros(Tools
						.formatEightDecimals(amount * 1000));
			}

		} else {
			amountCnyTitle.setText("BTC");
		}

		return amountGet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		self = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountdetail);
		actionBar = new ActionBarUtil(AccountDetailActivity.this);
		actionBar.initTitleBar("账单详情");

		dataHelper = DataHelper.getInstance(self);
		// initViews starts the first request, so dataHelper must already exist, because
		// handleMessage reads the login user from it.
		initViews();

	}

	public void initViews() {
		detailLayout = (LinearLayout) this
				.findViewById(R.id.ll_account_detail);
		// The detail and error panels stay hidden until handleMessage gets a result. Only the
		// loading panel shows while the request runs.
		detailLayout.setVisibility(View.INVISIBLE);
		wrongLayout = (LinearLayout) this.findViewById(R.id.ll_wrong);
		wrongLayout.setVisibility(View.INVISIBLE);
		loadingLayout = (LinearLayout) this
				.findViewById(R.id.ll_loading_account_detail);
		remarkTitle = (TextView) findViewById(R.id.btc_beizhu);
		amountCnyTitle = (TextView) findViewById(R.id.transfer2_amount_cny_title);
		myName = (TextView) this.findViewById(R.id.transfer2_myname);
		toUser = (TextView) this.findViewById(R.id.transfer2_to_user);
		typeText = (TextView) this.findViewById(R.id.transfer2_type);
		dateText = (TextView) this.findViewById(R.id.transfer2_date);
		amountText = (TextView) this.findViewById(R.id.transfer2_amount);
		stateText = (TextView) this.findViewById(R.id.transfer2_state);
		detailImage = (ImageView) this.findViewById(R.id.transfer2_iv_detail);
		serialNumberText = (TextView) this
				.findViewById(R.id.transfer2_serialNumber);
		emailTitle = (TextView) this.findViewById(R.id.transfer2_email_title);
		amountTypeText = (TextView) this
				.findViewById(R.id.transfer2_amount_type);
		toTypeText = (TextView) this.findViewById(R.id.transfer2_to_type);
		numberText = (TextView) this.findViewById(R.id.transfer2_number);
		remarkText = (TextView) this.findViewById(R.id.transfer2_remark);
		loadingLayout.setVisibility(View.VISIBLE);
		// The request is started on a new thread, and its outcome comes back through setResult.
		new Thread(refreshTask).start();
	}

	/**
	 * Takes a View, so it is used as a click handler. It resets the three panels to the loading
	 * state and sends the same request again from the intent extras.
	 */
	public void refresh_data(View view) {

		wrongLayout.setVisibility(View.INVISIBLE);
		detailLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(refreshTask).start();
	}

	/**
	 * Runs after handleMessage fills the views for a bill type. Any field left with empty text is
	 * set to GONE, and for the remark and serial number rows the label is hidden along with the
	 * value.
	 */
	final void hideEmptyFields() {
		if (StringUtil.isEmpty(myName.getText().toString())) {
			myName.setVisibility(View.GONE);
			
		}
		if (StringUtil.isEmpty(toUser.getText().toString())) {
			toUser.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(emailTitle.getText().toString())) {
			 emailTitle.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(amountTypeText.getText().toString())) {
			amountTypeText.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(toTypeText.getText().toString())) {
			toTypeText.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(remarkText.getText().toString())) {
			remarkText.setVisibility(View.GONE);
			remarkTitle.setVisibility(View.GONE);
		}
		
		if (StringUtil.isEmpty(serialNumberText.getText().toString())) {
			serialNumberText.setVisibility(View.GONE);
			numberText.setVisibility(View.GONE);
		}
	}

	/**
	 * 处理消息的Handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1 means account and billType are ready; 2 means the request failed or its reply
			// could not be used.
			switch (msg.what) {
			case 1:
				detailLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);

				// Only bill types 1 and 5 use the login user, comparing its user name with the
				// bill target to choose the person icon.
				User loginUser = dataHelper.getLoginUser();

				myName.setText(account.getTitle());
				typeText.setText(account.getBillName());
				dateText.setText(account.getCreateTime());
				stateText.setText(account.getStatus());

				// A bill type with no case here, such as 9, gets only the four common fields set
				// above, followed by the empty-field hiding.
				switch (billType) {
				case 1:
					// When the login user is the target, the person icon shows. Otherwise the shop
					// type "1" or "0" picks one of two shop icons, and any other value keeps the
					// layout's image.
					if (loginUser.getUserName().equals(account.getTarget())) {
						detailImage.setImageResource(R.drawable.ic_people);
					} else {
						if (account.getShopType().equals("1")) {
							detailImage.setImageResource(R.drawable.ic_shanghu);

						} else if (account.getShopType().equals("0")) {
							detailImage
									.setImageResource(R.drawable.ic_shanghu2);

						}

					}

					amountTypeText.setText(R.string.amounts);
					toTypeText.setText(R.string.goodsName);
					emailTitle.setText(account.getPname());

					toUser.setText("");

					numberText.setText(R.string.tradeId);
					serialNumberText.setText(account.getSerialNumber());

					// Pay type "0" sends the amount through formatAmount as BTC or mBTC. Any other
					// pay type shows the raw amount string labelled CNY.
					if ("0".equals(account.getPayType())) {
						amountText.setText(formatAmount(account.getAmount()));

					} else {
						amountCnyTitle.setText("CNY");
						amountText.setText(account.getAmount());
					}

					break;
				case 2:
					detailImage.setImageResource(R.drawable.ic_coin);
					amountTypeText.setText(R.string.rechargeAmount);
					toTypeText.setText(R.string.purseAddr);
					toUser.setText("");
					emailTitle.setText(account.getAddress());
					numberText.setText(R.string.tradeId);

					serialNumberText.setText(account.getTxId());
					amountText.setText(formatAmount(account.getAmount()));

					break;
				case 3:
					// The CNY row appears only when the RMB amount parses to a value above zero.
					// An unparsable string leaves rmb at 0, so the row stays hidden.
					String rmbAmount = account.getRmbAmount();
					if (StringUtil.isNotEmpty(rmbAmount)) {
						double rmb = 0d;
						try {
							rmb = Double.parseDouble(rmbAmount);
						} catch (Exception e) {
						}
						if (rmb > 0) {
							// This view is looked up only here and in case 8, when a positive RMB
							// amount is shown.
							cnyLayout = (LinearLayout) findViewById(R.id.show_cny);
							cnyLayout.setVisibility(View.VISIBLE);
							cnyAmountText = (TextView) findViewById(R.id.tv_show_cny_amount);
							cnyAmountText.setText(rmbAmount);
						}
					}
					remarkTitle.setText(R.string.remark);

					if (account.getRemark() != null) {
						if (!account.getRemark().equals("")) {
							remarkText.setText(account.getRemark());
						}
					}

					detailImage.setImageResource(R.drawable.ic_people);
					amountTypeText.setText(R.string.transferAmounts);
					toTypeText.setText(R.string.targetAddr);

					toUser.setText(account.getRealName());
					emailTitle.setText(account.getUserName());
					numberText.setText(R.string.tradeId);

					serialNumberText.setText(account.getSerialNumber());
					amountText.setText(formatAmount(account.getAmount()));
					break;
				case 4:
					detailImage.setImageResource(R.drawable.ic_coin);
					amountTypeText.setText(R.string.reflectAmounts);
					toTypeText.setText(R.string.purseAddr);
					toUser.setText("");
					emailTitle.setText(account.getAddress());
					numberText.setText(R.string.tradeId);
					serialNumberText.setText(account.getTxId());
					remarkTitle.setText(R.string.remark);
					if (account.getRemark() != null) {
						if (!account.getRemark().equals("")) {
							remarkText.setText(account.getRemark());
						}
					}
					amountText.setText(formatAmount(account.getAmount()));
					break;
				case 5:
					if (loginUser.getUserName().equals(account.getTarget())) {
						detailImage.setImageResource(R.drawable.ic_people);
					} else {
						detailImage.setImageResource(R.drawable.ic_instant);
					}

					amountTypeText.setText(R.string.amounts);
					toTypeText.setText(R.string.goodsName);
					emailTitle.setText(account.getPname());
					numberText.setText(R.string.tradeId);
					toUser.setText("");
					serialNumberText.setText(account.getSerialNumber());
					amountText.setText(formatAmount(account.getAmount()));
					break;
				case 6:
					// Types 6 and 7 show the amount as given, with a CNY label, instead of passing
					// it through formatAmount.
					amountCnyTitle.setText("CNY");
					amountText.setText(account.getAmount());
					detailImage.setImageResource(R.drawable.ic_cny);
					amountTypeText.setText(R.string.reflectAmounts);
					toTypeText.setText(R.string.targetAddr);
					toUser.setText(account.getRealName());
					emailTitle.setText(account.getBankNo());
					serialNumberText.setText(account.getSerialNumber());
					break;
				case 7:
					emailTitle.setText("");
					amountCnyTitle.setText("CNY");
					amountText.setText(account.getAmount());
					amountTypeText.setText(R.string.rechargeAmount);
					toTypeText.setText(R.string.targetAddr);
					detailImage.setImageResource(R.drawable.ic_cny);
					numberText.setText(R.string.tradeId);

					toUser.setText(R.string.btcRechargeCode);
					serialNumberText.setText(account.getSerialNumber());
					break;
				case 8:
					String rmbBTCAmount = account.getRmbAmount();
					if (StringUtil.isNotEmpty(rmbBTCAmount)) {
						double rmb = 0d;
						try {
							rmb = Double.parseDouble(rmbBTCAmount);
						} catch (Exception e) {
						}
						if (rmb > 0) {
							cnyLayout = (LinearLayout) findViewById(R.id.show_cny);
							cnyLayout.setVisibility(View.VISIBLE);
							cnyAmountText = (TextView) findViewById(R.id.tv_show_cny_amount);
							cnyAmountText.setText(rmbBTCAmount);
						}
					}
					remarkTitle.setText(R.string.remark);

					if (account.getRemark() != null) {
						if (!account.getRemark().equals("")) {
							remarkText.setText(account.getRemark());
						}
					}

					detailImage.setImageResource(R.drawable.ic_people);
					amountTypeText.setText(R.string.transferAmounts);
					toTypeText.setText(R.string.targetAddr);
					if (StringUtil.isEmpty(account.getRealName())) {
						toUser.setText("");
					} else {
						toUser.setText(account.getRealName());
					}

					emailTitle.setText(account.getUserName());
					numberText.setText(R.string.tradeId);
					serialNumberText.setText(account.getSerialNumber());
					amountText.setText(formatAmount(account.getAmount()));
					// Type 8 replaces the server status set above with a fixed text.
					stateText.setText("已到帐");
					break;
				}
				//如果字段为空隐藏
				hideEmptyFields();

				break;
			case 2:
				// In the error state, only the wrong panel remains visible.
				detailLayout.setVisibility(View.INVISIBLE);
				wrongLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	/**
	 * 刷新数据的Runnable
	 */
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			
			// The "ip" extra is the action name. setResult handles the reply only when it equals
			// "getBillDetail.action?"; any other action leaves the loading panel showing.
			String action = self.getIntent().getStringExtra("ip");
			String requestData = self.getIntent().getStringExtra("requestData");
			new HttpsClient(action, requestData, self).start();
		}
	};

	@Override
	public void setResult(String result, String action) {

		// Each failure path (empty reply, null parse, non-integer bill type) posts message 2, so
		// the error panel replaces the loading panel.
		if (StringUtil.isEmpty(result) == false) {
			if (action.equals("getBillDetail.action?")) {
				Gson gson = new Gson();
				account = gson.fromJson(result, UserAccount.class);
				if (account != null) {

					try {

						// billType must be set here before message 1 is posted, because
						// handleMessage switches on it.
						billType = Integer.parseInt(account.getBillType());

					} catch (NumberFormatException e1) {

						e1.printStackTrace();
						new Thread() {
							@Override
							public void run() {
								handler.sendEmptyMessage(2);
								super.run();
							}

						}.start();
						return;
					}
					// On success, a new thread waits 500 ms before posting message 1, and the
					// handler then updates the views on the main thread.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
							handler.sendEmptyMessage(1);
							super.run();
						}
					}.start();
				} else {
					new Thread() {
						@Override
						public void run() {
							handler.sendEmptyMessage(2);
							super.run();
						}
					}.start();
				}
			}
		} else {
			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2);
					super.run();
				}
			}.start();
		}
	}

}
