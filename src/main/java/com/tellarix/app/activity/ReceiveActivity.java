/*
 * Lets the user enter a bitcoin amount to receive and shows its CNY value live, using the rate
 * from the intent. It then opens PurseAddrQRActivity with the address and amount so that page can
 * draw the code. The address and rate both arrive as intent extras and are not checked here.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

/**
 * 收款：输入收款的比特币数量，生成收款二维码 (PurseAddrQRActivity)
 */
public class ReceiveActivity extends BaseActivity {

	ReceiveActivity activity;
	private ActionBarUtil actionBar;

	EditText amountInput;
	TextView rateText, cnyAmountText;

	String btcAddress;
	double rate = 0;

	private void initViews() {
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("收款");

		Intent intent = getIntent();
		btcAddress = intent.getStringExtra("btc_address");
		String rateStr = intent.getStringExtra("rate");

		amountInput = (EditText) findViewById(R.id.et_receive_btc_amount);
		rateText = (TextView) findViewById(R.id.tv_receive_rate);
		cnyAmountText = (TextView) findViewById(R.id.tv_receive_cny_amount);

		// The rate is MainActivity's last price text, "0.0" until the price has been read.
		try {
			// A missing or unparsable rate falls back to 0, which makes every CNY value shown 0.
			rate = Double.parseDouble(rateStr);
		} catch (Exception e) {
			rate = 0;
		}
		// The parsed double is shown, so "4000" displays as "4000.0".
		rateText.setText(rate + "");

		amountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String amount = amountInput.getText().toString().trim();
				// A lone "." counts as empty because it is not a number. For example, 0.5 at rate
				// 4000 gives a product of 2000, which is then formatted and stripped of trailing
				// zeros.
				if (StringUtil.isNotEmpty(amount) && !".".equals(amount)) {
					cnyAmountText.setText(Tools.trimTrailingZeros(Tools
							.multiplyAndFormat2(amount, rate, activity)));
				} else {
					cnyAmountText.setText("0.0");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive);
		initViews();
	}

	/**
	 * 生成收款二维码
	 */
	public void do_create_receive_qr(View view) {
		if (Tools.isDoubleClick()) {
			return;
		}

		String amount = amountInput.getText().toString().trim();
		// Uses the same empty and lone-dot rule as the live conversion. The amount goes on as the
		// trimmed text the user typed, without parsing.
		if (StringUtil.isEmpty(amount) || ".".equals(amount)) {
			Tools.showToast(activity, "请输入收款金额", Tools.gravityCenter);
			return;
		}

		Intent intent = new Intent();
		intent.setClass(activity, PurseAddrQRActivity.class);
		intent.setAction("createReceiveQRCode");
		intent.putExtra("btc_address", btcAddress);
		intent.putExtra("receive_btc_amount", amount);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
