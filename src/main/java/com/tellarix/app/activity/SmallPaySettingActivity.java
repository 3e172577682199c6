/*
 * Loads the small payment limit from getPayLimit.action? when the screen opens, and sends the
 * user's choice to setPayLimit.action? on save. Each request is started from a new thread, and the
 * reply comes back through setResult. setResult stores openLimit and amountLimit and posts a
 * numbered message; the handler fills the switch and input, shows toasts, or closes the screen.
 * The idle flag is cleared when a save starts and set again when its reply comes, so only one save
 * is in flight.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

/**
 * 小额免密支付设置（MoreActivity）：读取服务器上的设置（openLimit 1 开启、0 关闭，amountLimit 限额，
 * 人民币元），修改后保存。开启且付款金额在限额内时，付款不需验证码（checkPayLimitStatus 的 flag 2）。
 */
@SuppressLint("HandlerLeak")
public class SmallPaySettingActivity extends BaseActivity implements
		HttpCallback {
	SmallPaySettingActivity activity;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	DefineLoadingDialog loadingDialog;

	CompoundButton limitSwitch;
	EditText amountLimitInput;

	/**
	 * Values from the last load. amountLimit is also what gets saved when the switch is off.
	 */
	int openLimit;
	int amountLimit;
	String message;
	/**
	 * Only setPayLimit replies set this back to true; load replies leave it unchanged.
	 */
	private boolean idle = true;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 读取设置成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				limitSwitch.setChecked(openLimit == 1);
				amountLimitInput.setEnabled(openLimit == 1);
				// A limit of 0 leaves the field empty rather than showing "0".
				if (amountLimit > 0) {
					amountLimitInput.setText(String.valueOf(amountLimit));
					// Puts the cursor at the end of the loaded number.
					amountLimitInput.setSelection(amountLimitInput.getText().length());
				}
				break;
			case 2: // 失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// With no network, the generic toast replaces the server message.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
					break;
				}
				if (StringUtil.isNotEmpty(message)) {
					if (message.contains("网络不给力")) {
						Tools.showToast(activity, message);
					} else {
						Tools.showToast(activity, message, Tools.gravityCenter);
					}
				}
				break;
			case 3: // 保存成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, "设置成功", Tools.gravityCenter);
				// The screen closes only after the server accepts the setting.
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 4: // 显示加载框
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			// Posted for an empty reply to either action.
			case 5: // 网络请求失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, R.string.checkNetIsConn);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_pay_setting);
		initViews();
		new Thread(loadTask).start();
	}

	private void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("小额免密支付");
		limitSwitch = (CompoundButton) findViewById(R.id.sw_small_pay);
		amountLimitInput = (EditText) findViewById(R.id.et_amount_limit);
		// The field stays disabled until the switch is on, either from the load or from the user.
		amountLimitInput.setEnabled(false);
		limitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				amountLimitInput.setEnabled(isChecked);
			}
		});
	}

	Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(4);
			new HttpsClient("getPayLimit.action?",
					dataHelper.buildSessionQuery(), activity).start();
		}
	};

	public void do_save_pay_limit(View view) {
		final int open = limitSwitch.isChecked() ? 1 : 0;
		String amountText = amountLimitInput.getText().toString().trim();
		// With the switch off, no input is checked and the loaded limit is sent unchanged. For
		// example, turning off a limit of 200 sends openLimit=0&amountLimit=200.
		int amount = amountLimit;
		if (open == 1) {
			if (StringUtil.isEmpty(amountText)) {
				Tools.showToast(activity, "请输入免密支付限额", Tools.gravityCenter);
				return;
			}
			try {
				// Text that is not a number, or too big for an int, lands in the catch.
				amount = Integer.parseInt(amountText);
			} catch (NumberFormatException e) {
				Tools.showToast(activity, "金额输入错误", Tools.gravityCenter);
				return;
			}
			// "0" and negative numbers are refused here.
			if (amount <= 0) {
				Tools.showToast(activity, "金额输入错误", Tools.gravityCenter);
				return;
			}
		}
		if (!idle) {
			Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
		} else if (NetState.isNetworkAvailable(activity)) {
			idle = false;
			final int limit = amount;
			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(4);
					String queryString = dataHelper.buildSessionQuery()
							+ "&openLimit=" + open + "&amountLimit=" + limit;
					new HttpsClient("setPayLimit.action?", queryString, activity)
							.start();
				}
			}.start();
		} else {
			Tools.showToast(activity, R.string.checkNetIsConn);
		}
	}

	@Override
	public void setResult(String result, String action) {
		if (action.equals("setPayLimit.action?")) {
			// Set back before the empty check, so a failed save can also be retried.
			idle = true;
		}
		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(5);
			return;
		}
		User user = new Gson().fromJson(result, User.class);
		message = user.getMsg();
		// Any nonzero code goes to the failure toast, whichever action it answers.
		if (user.getReturnCode() != 0) {
			handler.sendEmptyMessage(2);
		} else if (action.equals("getPayLimit.action?")) {
			openLimit = user.getOpenLimit();
			amountLimit = user.getAmountLimit();
			handler.sendEmptyMessage(1);
		} else if (action.equals("setPayLimit.action?")) {
			handler.sendEmptyMessage(3);
		}
	}
}
