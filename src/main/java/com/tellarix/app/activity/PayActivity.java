/*
 * Runs the payment screen: the user picks a CNY or BTC amount and a receiver (wallet address,
 * email or phone number), the input is checked on the device, and the server is asked for the
 * pay-limit status before a confirmation dialog is shown and the transfer is sent. Each request
 * goes through HttpsClient, whose reply returns to setResult tagged with its action name. Replies
 * and timer ticks become numbered messages posted to handler, which keeps UI updates on one path.
 * The order is fixed: getPayInfo must supply a positive rate, then submitPay, then
 * checkPayLimitStatus, whose flag picks the dialog, and the dialog's confirm button leads to
 * doPay. Shared fields such as rate, phoneNumber, realName and anonymous carry values from one
 * step to the next.
 */
package com.tellarix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.receiver.SMSReceiver;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.RemindDialog;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PayActivity extends BaseActivity implements HttpCallback{

	/**
	 * Holds this activity. It is assigned before anything else in onCreate and serves as the
	 * Context for toasts, dialogs and every HttpsClient callback.
	 */
	PayActivity context;

	private ActionBarUtil actionBar;

	ScrollView scrollView;
	ProgressBar timerProgress;
	LinearLayout btcLayout, cnyLayout;
	Button cnyButton, btcButton;
	EditText cnyInput, btcInput;

	/**
	 * progressTimer posts message 1 every 100 ms and msgTimer posts message 2 every second. Both
	 * are daemon timers and are rebuilt each time they are started.
	 */
	Timer progressTimer, msgTimer;
	private ProgressTimerTask progressTimerTask;
	private GetMsgTimerTask msgTimerTask;

	// 判断当前费用显示模式 cny or btc
	boolean cnyMode = true;
	
	DefineLoadingDialog loadingDialog;

	// 读写配置文件
	DataHelper dataHelper;

	/**
	 * Login user from DataHelper. Its BTC balance fills balanceView, and its wallet address is
	 * used to reject payments to the user's own wallet.
	 */
	private User currentUser;

	TextView balanceView, rateView, refreshTimeView, cnyAmountView,
			btcAmountView, btcPayView, btcToPayView;
	// CNY-BTC的汇率
	double rate = 0;

	EditText addressInput, passwordInput, msgCodeInput;
	private EditText remarkInput;
	TextView reminderView;
	private Button payButton;
	Button msgCodeButton;
	// 输入密码的对话框
	Dialog dialog;

	int scrollY;
	/**
	 * 600 ticks of the 100 ms progress timer span 60 seconds, which matches secondsLeft.
	 * startProgressTimer resets both values together.
	 */
	int progressTicks = 600;
	int secondsLeft = 60;
	/**
	 * Starts at 120 and is reset in startMsgCodeCountdown, which drives it with a one-second
	 * timer.
	 */
	int msgCodeCountdown = 120;

	/**
	 * Both come from the getPayInfo reply. phoneNumber is the target of the SMS code request and
	 * is shown in the phone dialog; submitPay declares its own local variable with the same name.
	 */
	String payAmount, phoneNumber;

	// 是否已设置手机, 交易密码, google验证
	boolean hasPhone = false, hasTradePassword = false, hasGoogleAuth = false;
	// 是否正在获取支付信息
	boolean loadingPayInfo=false;

	// 判断输入交易密码错误的次数
	int passwordErrorCount;

	/**
	 * Set in doPay and cleared when any btcPay reply or an empty reply arrives.
	 */
	boolean paying = false;

	/**
	 * Amount read from a scanned payment URI. It is cleared when that amount is not positive or
	 * when pay info comes back without a usable rate.
	 */
	String scanAmount;

	/**
	 * Result of checkSecurityInfo: empty when phone or Google auth and a trade password are all
	 * present, otherwise the text for the reminder. It is computed before SecurityRemindThread
	 * starts.
	 */
	String securityError;

	private String realName;
	/**
	 * Set from the checkPayLimitStatus reply. 1 shows the no-name row in the confirmation dialogs;
	 * 0 hides it and shows realName in place of the address when one is known.
	 */
	int anonymous;

	/**
	 * Text for message 4: the server's msg from the latest reply, or the network-error string when
	 * the reply was empty.
	 */
	String responseMsg;

	/**
	 * Receives the numbered messages (1–6, 8, 10, 12–15) posted by the timers and helper threads
	 * in this activity.
	 */
	Handler handler = new PayHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before initViews and checkSecurityInfo run, since both use context.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initViews();
		// When no security data is cached, this call finishes the activity. The reminder thread
		// below is started in either case.
		securityError = checkSecurityInfo();
		// Posts message 8 after a one-second delay.
		new SecurityRemindThread(this).start();
	}

	private void initViews() {
		actionBar=new ActionBarUtil(PayActivity.this);
		actionBar.initTitleBar("付款");
		dataHelper = DataHelper.getInstance(context);
		currentUser = dataHelper.getLoginUser();
		// Loads the stored count of wrong trade-password attempts so it survives a restart of the
		// activity.
		passwordErrorCount = getTrapasswdTimes();
		scrollView = (ScrollView) findViewById(R.id.sv_pay_scroll);
		timerProgress = (ProgressBar) findViewById(R.id.pb_timer_task);
		cnyLayout = (LinearLayout) findViewById(R.id.line_select_cny);
		btcLayout = (LinearLayout) findViewById(R.id.line_select_btc);
		balanceView = (TextView) findViewById(R.id.tvAmount);
		balanceView.setText(Tools.formatEightDecimals(currentUser.getAmountBTC()));
		rateView = (TextView) findViewById(R.id.tv_rate);
		// Starting rate parsed from the layout's text. If that text is not a number the rate stays
		// 0, and submitPay refuses to pay until getPayInfo supplies a rate.
		try {rate=Double.parseDouble(rateView.getText().toString().trim());} 
		catch(NumberFormatException e){}
		refreshTimeView = (TextView) findViewById(R.id.tv_time_refresh);
		cnyAmountView = (TextView) findViewById(R.id.tv_cny_amount);
		btcAmountView = (TextView) findViewById(R.id.tv_btc_amount);
		btcPayView = (TextView) findViewById(R.id.tv_btc_pay);
		btcToPayView = (TextView) findViewById(R.id.tv_btc_to_pay);
		addressInput = (EditText) findViewById(R.id.et_pay_address);
		addressInput.setOnFocusChangeListener(new AddressFocusListener(this));
		remarkInput = (EditText) findViewById(R.id.et_pay_remark);
		cnyButton = (Button) findViewById(R.id.btn_select_cny);
		cnyButton.setOnClickListener(new CnyModeClickListener(this));
		btcButton = (Button) findViewById(R.id.btn_select_btc);
		btcButton.setOnClickListener(new BtcModeClickListener(this));
		cnyInput = (EditText) findViewById(R.id.et_input_cny);
		cnyInput.addTextChangedListener(new PayCnyInputWatcher(this));

		btcInput = (EditText) findViewById(R.id.et_input_btc);
		btcInput.addTextChangedListener(new PayBtcInputWatcher(this));
		payButton = (Button) findViewById(R.id.btn_do_pay);
		payButton.setOnClickListener(new PayClickListener(this));
		payButton.setClickable(true);
		// When a scan result is waiting, pay info is not requested here because handleScanResult,
		// called from onResume, starts that request itself.
		if (StringUtil.isNotEmpty(CaptureActivity.lastScanResult)) {
			startProgressTimer(false);
		} else {
			startProgressTimer(true);
		}
	}

	// 提交前其他检测
	final void submitPay() {
		// Ignores a second tap that arrives too soon, so one payment is not submitted twice.
		if (!Tools.isDoubleClick()) {
			String balance = balanceView.getText().toString().trim();

			String payaddress = addressInput.getText().toString().trim();
			// In CNY mode the BTC amount comes from the converted view btcPayView; in BTC mode it
			// comes from btcToPayView.
			String strbtc = btcPayView.getText().toString().trim();
			if (!cnyMode) {
				strbtc = btcToPayView.getText().toString().trim();
			}
			if (currentUser == null) {
				Tools.showToast(context, R.string.checkNetIsConn);
			} else {
				String purseAddr = currentUser.getBtcAddress();

				Gson gson = new Gson();
				// Reads the cached security data to get the user's own email and mobile, so a
				// payment to oneself can be rejected below.
				String securityInfo = dataHelper.getUserPreferences()
						.getString("security_result", "");
				String emailAddr = "";
				String phoneNumber = "";
				if (StringUtil.isNotEmpty(securityInfo)) {
					User user = gson.fromJson(securityInfo, User.class);
					if (user != null) {
						emailAddr = user.getEmail();
						phoneNumber = user.getMobile();
					}
				}

				// A wallet address has 28 to 35 characters and starts with 1 or 3; a phone number
				// has 11 digits and starts with 1. Any input containing "@" is judged only by the
				// email pattern.
				boolean rightPurseAddr = java.util.regex.Pattern.matches(
						"^[13][a-zA-Z0-9][^0Il]{26,33}$", payaddress);
				boolean rightEMailAddr = java.util.regex.Pattern
						.matches(
								"^[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+$",
								payaddress);
				boolean rightEmailPattern = payaddress.contains("@");
				boolean rightPhoneAddr = java.util.regex.Pattern.matches(
						"^[1][3,4,5,7,8][0-9]{9}$", payaddress);

				// An empty amount or a lone decimal point is rejected before any number is parsed.
				if (strbtc.equals("") || strbtc.equals(".")) {
					Tools.showToast(context, R.string.payErrorMsg1,
							Tools.gravityCenter);
				} else {
					try {
						// Amounts below 1e-08, the smallest value at the eight decimals used for
						// the balance, are rejected; text that does not parse shows an amount
						// error.
						if (Double.valueOf(strbtc) < 1e-08) {
							Tools.showToast(context, R.string.payErrorMsg2,
									Tools.gravityCenter);
							return;
						}
					} catch (Exception e) {
						Tools.showToast(context, "金额输入错误", Tools.gravityCenter);
						return;
					}

					if (payaddress.equals("")) {
						Tools.showToast(context, R.string.payErrorMsg3,
								Tools.gravityCenter);
					} else if (rightEmailPattern && !rightEMailAddr) {
						Tools.showToast(context, R.string.payErrorMsg4,
								Tools.gravityCenter);
					} else if (!rightEmailPattern && !rightPurseAddr
							&& !rightPhoneAddr) {
						Tools.showToast(context, R.string.payErrorMsg5,
								Tools.gravityCenter);
					} else {
						// Rejects paying one's own email, own wallet address or own phone number.
						if (rightEmailPattern && payaddress.equals(emailAddr)) {
							Tools.showToast(context, R.string.payErrorMsg6,
									Tools.gravityCenter);
						} else if (!rightEmailPattern && !rightPhoneAddr
								&& payaddress.equals(purseAddr)) {
							Tools.showToast(context, R.string.payErrorMsg7,
									Tools.gravityCenter);
						} else if (rightPhoneAddr
								&& payaddress.equals(phoneNumber)) {
							Tools.showToast(context, R.string.payErrorMsg9,
									Tools.gravityCenter);
						} else {

							try {
								// The balance is parsed from the text shown in balanceView, so it
								// is only as current as that view.
								if (Double.parseDouble(balance) < Double
										.parseDouble(strbtc)) {
									Tools.showToast(context,
											R.string.payErrorMsg8,
											Tools.gravityCenter);
									return;
								}
							} catch (Exception e) {
								Tools.showToast(context, "金额输入错误",
										Tools.gravityCenter);
								return;
							}
							// Stops here while no positive rate has been loaded, because the CNY
							// amount below could not be computed.
							if (rate <= 0) {
								Tools.showToast(context, "哎呀，网络出错了，请稍候重试",
										Tools.gravityCenter);
								return;
							}
							// Sends the BTC amount converted to CNY. For example, "0.5" at rate
							// 3000.0 is passed as the product 1500 in the form multiplyAndFormat2
							// returns.
							requestPayLimit(
									Tools.multiplyAndFormat2(strbtc, rate,
											context), payaddress);
						}
					}
				}
			}
		}
	}

	private void requestPayLimit(final String rmbAmount, String receiveAddr) {
		// Clears the name from any earlier check so a stale name is not shown in the next dialog.
		realName = "";
		// Message 5 is posted before the request goes out.
		new ShowLoadingThread(this).start();
		// MD5 over the user id, CNY amount, target and a fixed suffix, joined by "&". The params
		// string must carry the same values.
		String sign = MD5Utils.md5(dataHelper.getUserId() + "&" + rmbAmount
				 + "&" + receiveAddr + "&" + "SIGN_SALT_PLACEHOLDER");
		String params = "userId=" + dataHelper.getUserId() + "&rmbAmount="
				+ rmbAmount + "&target=" + receiveAddr + "&signInfo=" + sign;
		// The reply comes back in setResult under "checkPayLimitStatus.action?".
		new HttpsClient("checkPayLimitStatus.action?",params,context).start();
	}

	/**
	 * Returns an empty string both when all checks pass and when the data is missing; in the
	 * second case the activity has already been finished.
	 */
	private String checkSecurityInfo() {
		String result = "";
		String securityInfo = dataHelper.getUserPreferences().getString(
				"security_result", "");
		if (StringUtil.isEmpty(securityInfo)) {
			Tools.showToast(context, "对不起，获取相关数据失败", Tools.gravityCenter);
			// Tells MainActivity to reload, so the security data is fetched again.
			MainActivity.needsReload = true;
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			parseSecurityInfo(securityInfo);
			// Phone or Google auth is checked first; the trade-password reminder appears only when
			// one of them is set.
			if (!hasPhone && !hasGoogleAuth) {
				result = "对不起，您未绑定手机或Google验证";
			} else if (!hasTradePassword) {
				result = "对不起，您未设置交易密码";
			}
		}
		return result;
	}

	/**
	 * Returns null after sending the user to the login screen when the reply text is empty.
	 */
	public User parseUser(String result) {
		User user = null;
		if (StringUtil.isNotEmpty(result)) {
			Gson gson = new Gson();
			user = gson.fromJson(result, User.class);
		} else {
			finish();
			Tools.showToast(context, "用户数据错误，请重新登录", Tools.gravityCenter);
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
		return user;
	}

	public void startMsgCodeCountdown() {
		// Resets the countdown, then ticks once a second after a one-second delay. The SMS code
		// request runs on its own thread.
		msgCodeCountdown = 120;
		msgTimerTask = new GetMsgTimerTask(this);
		msgTimer = new Timer(true);
		msgTimer.schedule(msgTimerTask, 1000, 1000);
		new Thread(msgCodeRequest).start();
	}

	/**
	 * Built once when the activity is created; it reads phoneNumber only when it runs.
	 */
	Runnable msgCodeRequest = new MsgCodeRequest(this);

	/**
	 * Stores the count under the key getTrapasswdTimes reads. commit writes it synchronously.
	 */
	public void saveTrapasswdTimes(int times) {
		dataHelper.getUserPreferences().edit()
				.putInt("trapasswd_put_times", times).commit();
	}

	
	Runnable payInfoRequest = new PayInfoRequest(this);

	/**
	 * Restarts the 60-second progress countdown. Pay info is requested only when loadInfo is true
	 * and no getPayInfo request is already marked as in progress.
	 */
	public synchronized void startProgressTimer(boolean loadInfo) {
		progressTicks = 600;
		secondsLeft = 60;
		refreshTimeView.setText(secondsLeft + "S");
		progressTimerTask = new ProgressTimerTask(this);
		progressTimer = new Timer(true);
		progressTimer.schedule(progressTimerTask, 100, 100);
		// loadingPayInfo is set inside PayInfoRequest.run and cleared in setResult when the
		// getPayInfo reply or an empty reply arrives.
		if (loadInfo && loadingPayInfo==false) {
			new Thread(payInfoRequest).start();
		}
	}

	/**
	 * Confirmation dialog for flag 2. It holds only the amount and receiver, and its confirm
	 * listener gets the address, remark, amount view and CNY amount.
	 */
	public void showSmallPayDialog() {
		LayoutInflater factory = getLayoutInflater();
		View dialogView = factory.inflate(R.layout.dialog_do_small_pay,
				(ViewGroup) findViewById(R.id.do_small_pay));
		TextView smallPayAmount = (TextView) dialogView.findViewById(R.id.tv_amount);
		TextView smallPayaddress = (TextView) dialogView
				.findViewById(R.id.tv_receiver);
		LinearLayout llNoName=(LinearLayout) dialogView.findViewById(R.id.ll_no_name);
		llNoName.setVisibility(View.GONE);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button buttonSure = (Button) dialogView.findViewById(R.id.btn_ensure);
		final String smallpayaddress = addressInput.getText().toString().trim();
		final String smallpayremark = remarkInput.getText().toString().trim();
		// The amount is read the same way as in submitPay, so the dialog shows what was checked.
		String smallpayamount = btcPayView.getText().toString().trim();
		if (!cnyMode) {
			smallpayamount = btcToPayView.getText().toString().trim();
		}
		// The CNY amount is recomputed with the current rate for the confirm step.
		final String smallRmbAmount = Tools.multiplyAndFormat2(smallpayamount,
				rate, context);
		smallPayAmount.setText(smallpayamount);
		smallPayaddress.setText(smallpayaddress);
		// With anonymous 1 the no-name row is shown; with 0 a known real name replaces the
		// address. Any other value leaves the row hidden.
		if(anonymous==1){
			llNoName.setVisibility(View.VISIBLE);
		} else if(anonymous==0){
			llNoName.setVisibility(View.GONE);
			if(StringUtil.isNotEmpty(realName)){
				smallPayaddress.setText(realName);
			}
		}
		// A very large minimum width makes the content stretch as wide as the dialog allows.
		dialogView.setMinimumWidth(10000);
		// Stored in the field dialog so DismissDialogListener closes this one.
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(dialogView);
		dialog.show();
		buttonCancel.setOnClickListener(new DismissDialogListener(this));
		buttonSure.setOnClickListener(new SmallPayConfirmListener(this, smallpayaddress,
				smallpayremark, smallPayAmount, smallRmbAmount));
	}

	// 处理扫描结果
	public void handleScanResult(String result) {
		scanAmount = "";
		String address = "";
		// Input of 27 to 34 characters is taken as a bare address. Anything else is parsed as a
		// URI such as "scheme:ADDR?amount=0.01&label=x", which yields address "ADDR" and amount
		// "0.01".
		if (result.length() >= 27 && result.length() <= 34) {
			address = result;
		} else {
			if (cnyMode) {
				// The typed amount is cleared before the URI is parsed, so it never mixes with a
				// scanned amount.
				cnyInput.setText("");
			} else {
				btcInput.setText("");
			}
			// Splitting on the first "?" only keeps the query whole. An address part with no ":"
			// is used as it is.
			String[] uriParms = result.split("[?]", 2);
			String[] addrParms = uriParms[0].split(":");
			if (addrParms.length == 2) {
				address = addrParms[1];
			} else {
				address = addrParms[0];
			}
			if (uriParms.length >= 2) {
				String[] parms = uriParms[1].split("&");
				Map<String, String> map = new HashMap<String, String>();
				for (String parm : parms) {
					String key = null;
					String value = null;
					// The limit of 2 keeps any "=" inside a value; entries with no "=" are
					// dropped.
					String[] array = parm.split("[=]", 2);
					if (array.length == 2) {
						key = array[0];
						value = array[1];
						map.put(key, value);
					}
				}
				scanAmount = map.get("amount");
				Double db = 0.0d;
				try {
					// A missing amount gives null, which valueOf cannot parse, so it falls back to
					// 0.
					db = Double.valueOf(scanAmount);
				} catch (Exception e) {
					db = 0.0d;
				}
				// A positive amount switches the screen to BTC mode, as BtcModeClickListener does.
				// scanAmount keeps the text; this method does not write it into btcInput.
				if (db > 0.0d) {
					cnyInput.setText("");
					btcInput.setFocusable(true);
			        btcInput.requestFocus();
					cnyMode = false;
					cnyButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_cnybtc_button_false));
					btcButton.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.bg_button_color));
					cnyLayout.setVisibility(View.GONE);
					btcLayout.setVisibility(View.VISIBLE);
				} else {
					scanAmount = "";
				}
			}
		}
		// This only warns; the address is still written into the field.
		if (!address.startsWith("1") && !address.startsWith("3")) {
			Tools.showToast(context, R.string.errorPurseAddr,
					Tools.gravityCenter);
		}
		// Requests fresh pay info without checking loadingPayInfo.
		new Thread(payInfoRequest).start();
		addressInput.setText(address);
	}

	public void showPhonePayDialog() {
		// Cancels the countdown of an earlier dialog so the new dialog starts without a running
		// timer.
		if (msgTimer != null) {
			msgTimer.cancel();
			msgTimer = null;
		}
		LayoutInflater factory = getLayoutInflater();
		View dialogView = factory.inflate(R.layout.dialog_do_phone_pay,
				(ViewGroup) findViewById(R.id.do_phone_pay));
		TextView amountView = (TextView) dialogView.findViewById(R.id.tv_amount);
		TextView receiverView = (TextView) dialogView
				.findViewById(R.id.tv_receiver);
		TextView phoneView = (TextView) dialogView
				.findViewById(R.id.tv_phone_num);
		LinearLayout llNoName=(LinearLayout) dialogView.findViewById(R.id.ll_no_name);
		llNoName.setVisibility(View.GONE);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button buttonSure = (Button) dialogView.findViewById(R.id.btn_ensure);
		// These fields are replaced each time the dialog is built, so the handler and listeners
		// reach the views of the current dialog.
		passwordInput = (EditText) dialogView.findViewById(R.id.et_trapasswd);
		msgCodeInput = (EditText) dialogView.findViewById(R.id.et_msg_code);
		msgCodeButton = (Button) dialogView.findViewById(R.id.btn_get_msg_code);
		reminderView = (TextView) dialogView
				.findViewById(R.id.tv_input_reminder);
		final String address = addressInput.getText().toString().trim();
		final String remark = remarkInput.getText().toString().trim();
		String amount = btcPayView.getText().toString().trim();
		if (!cnyMode) {
			amount = btcToPayView.getText().toString().trim();
		}
		final String rmbAmount = Tools.multiplyAndFormat2(amount, rate, context);
		amountView.setText(amount);
		receiverView.setText(address);
		// Shows the number from getPayInfo, which is the number the SMS code request uses.
		phoneView.setText(phoneNumber);
		if(anonymous==1){
			llNoName.setVisibility(View.VISIBLE);
		} else if(anonymous==0){
			llNoName.setVisibility(View.GONE);
			if(StringUtil.isNotEmpty(realName)){
				receiverView.setText(realName);
			}
		}
		dialogView.setMinimumWidth(10000);
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(dialogView);
		dialog.show();
		buttonCancel.setOnClickListener(new DismissDialogListener(this));
		buttonSure.setOnClickListener(new PhonePayConfirmListener(this, address, remark,
				amountView, rmbAmount));
		// The code button starts the SMS countdown path.
		msgCodeButton.setOnClickListener(new PayMsgCodeClickListener(this));
	}
	
	/**
	 * 显示安全检查的提示对话框
	 */
	public void showRemindDialog(String result){
		// The button listener receives this dialog so it can act on it when pressed.
		RemindDialog remindDialog = new RemindDialog(context, R.style.MyDialogStyle, "比特汇温馨提示", result, "前往验证");
		remindDialog.setButtonClickListener(new SecurityRemindListener(this, remindDialog));
		remindDialog.show();
	}

	/**
	 * Confirmation dialog for flag 1. It has a trade password and a Google code field but no SMS
	 * code.
	 */
	public void showGooglePayDialog() {
		LayoutInflater factory = getLayoutInflater();
		View dialogView = factory.inflate(R.layout.dialog_do_google_pay,
				(ViewGroup) findViewById(R.id.do_google_pay));
		TextView amountView = (TextView) dialogView.findViewById(R.id.tv_amount);
		TextView receiverView = (TextView) dialogView
				.findViewById(R.id.tv_receiver);
		LinearLayout llNoName=(LinearLayout) dialogView.findViewById(R.id.ll_no_name);
		llNoName.setVisibility(View.GONE);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		Button buttonSure = (Button) dialogView.findViewById(R.id.btn_ensure);
		passwordInput = (EditText) dialogView.findViewById(R.id.et_trapasswd);
		// Held as a local and passed to the confirm listener, because no field holds it.
		final EditText googleInput = (EditText) dialogView.findViewById(R.id.et_google_code);
		reminderView = (TextView) dialogView
				.findViewById(R.id.tv_input_reminder);
		final String address = addressInput.getText().toString().trim();
		final String remark = remarkInput.getText().toString().trim();
		String amount = btcPayView.getText().toString().trim();
		if (!cnyMode) {
			amount = btcToPayView.getText().toString().trim();
		}
		final String rmbAmount = Tools.multiplyAndFormat2(amount, rate, context);
		amountView.setText(amount);
		receiverView.setText(address);
		if(anonymous==1){
			llNoName.setVisibility(View.VISIBLE);
		} else if(anonymous==0){
			llNoName.setVisibility(View.GONE);
			if(StringUtil.isNotEmpty(realName)){
				receiverView.setText(realName);
			}
		}
		dialogView.setMinimumWidth(10000);
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.setContentView(dialogView);
		dialog.show();
		buttonCancel.setOnClickListener(new DismissDialogListener(this));
		buttonSure.setOnClickListener(new GooglePayConfirmListener(this, googleInput,
				address, remark, amountView, rmbAmount));
	}



	// 获取当前输错交易密码的次数
	public int getTrapasswdTimes() {
		// Returns 0 when nothing has been stored yet.
		int times = dataHelper.getUserPreferences().getInt(
				"trapasswd_put_times", 0);
		return times;
	}

	public void showPasswordLockDialog() {
		// The dialog cannot be cancelled, so the user must press its button, which goes to
		// PasswordLockListener.
		final RemindDialog remindDialog = new RemindDialog(context, R.style.MyDialogStyle, "比特汇温馨提示", "连续5次输错交易密码，需重新登录!", "确定");
		remindDialog.setButtonClickListener(new PasswordLockListener(this));
		remindDialog.setCancelable(false);
		remindDialog.show();
	}

	/**
	 * 开始进行支付操作
	 */
	final void doPay(final String password, final String address,
			final String remark, final String msgCode, final String amount,
			final String rateStr, String rmbAmount, int authType,final int anonymous) {
		// Posts message 5 and marks paying before the request starts. Parameter building is left
		// to DataHelper.
		new ShowLoadingThread(this).start();
		paying = true;
		String payBtctParams = dataHelper.buildTransferQuery(password,
				address, amount, remark, msgCode, rmbAmount, rateStr, authType,anonymous);
		// The reply comes back in setResult under "btcPay.action?".
		new HttpsClient("btcPay.action?",payBtctParams,context).start();
	}

	// 检查安全数据中的手机, 交易密码, google验证
	private void parseSecurityInfo(String result) {
		Gson gson = new Gson();
		// Each flag is only ever set to true here. A later call cannot clear a flag that an
		// earlier call set.
		User user = gson.fromJson(result, User.class);
		if (StringUtil.isNotEmpty(user.getMobile())) {
			hasPhone = true;
		}
		if ("1".equals(user.getHasTransPwd())) {
			hasTradePassword = true;
		}
		if (1 == user.getGoogleAuth()) {
			hasGoogleAuth = true;
		}
		// When Google auth is on, message 10 is posted from a new thread.
		if (hasGoogleAuth) {
			new GoogleAuthThread(this).start();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restarts the progress timer that onStop cancelled, choosing whether to fetch pay info
		// the same way initViews does.
		if (StringUtil.isNotEmpty(CaptureActivity.lastScanResult)) {
			startProgressTimer(false);
		} else {
			startProgressTimer(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 获取扫描地址
		if (StringUtil.isNotEmpty(CaptureActivity.lastScanResult)) {
			handleScanResult(CaptureActivity.lastScanResult);
			CaptureActivity.lastScanResult = "";
		}
		// 获取联系人选择的手机号
		if (StringUtil.isNotEmpty(PhoneContactsActivity.selectedPhone)) {
			addressInput.setText(PhoneContactsActivity.selectedPhone);
			PhoneContactsActivity.selectedPhone = "";
		}
		// 获取联系人选择的用户名
		if (StringUtil.isNotEmpty(ContactsActivity.selectedUsername)) {
			addressInput.setText(ContactsActivity.selectedUsername);
			ContactsActivity.selectedUsername = "";
		}
	}

	// sms接收器
	private SMSReceiver smsReceiver;

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered here and unregistered in onStop, so the two calls always come
		// in pairs.
		smsReceiver = new SMSReceiver();
		IntentFilter smsFilter = new IntentFilter(
				SMSReceiver.SMS_RECEIVED_ACTION);
		// Uses the highest priority so this receiver is offered the SMS before receivers with a
		// lower priority.
		smsFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, smsFilter);
		// 收到短信时自动填入验证码
		smsReceiver
				.setOnReceivedMessageListener(new PaySmsCodeListener(this));
		// 标题栏扫描按钮打开相机
		Intent scanIntent = new Intent(context, CaptureActivity.class);
		// The action string tells CaptureActivity which screen opened the camera.
		scanIntent.setAction("PayActivityOpenCamera");
		actionBar.setScanIntent(scanIntent);

	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(smsReceiver);
		// Only the progress timer is cancelled here; msgTimer keeps running until the phone dialog
		// is built again.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void open_contacts(View v) {
		Intent intent = new Intent(this, ContactsActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void setResult(String result,String actionName) {
		// An empty reply is treated as a network failure. It clears both in-progress flags and
		// posts message 4 with the network-error text.
		if(StringUtil.isEmpty(result)){
			paying=false;
			loadingPayInfo = false;
			responseMsg = getResources().getString(R.string.checkNetIsConn);
			handler.sendEmptyMessage(4);
		} else {
				Gson gson = new Gson();
				// Every reply is parsed as User so msg and returnCode can be read whatever the
				// action was.
				User user = gson.fromJson(result,User.class);
				responseMsg = user.getMsg();
				if (actionName.equals("getPayInfo.action?")) {
					loadingPayInfo = false;
					User resUser = parseUser(result);
					if (resUser != null) {
						// The rate is rounded to two places, half up; for example 3456.789 becomes
						// 3456.79. A rate that is not positive keeps the old rate and drops
						// scanAmount.
						if (resUser.getPriceRate() > 0) {
							BigDecimal decimal = new BigDecimal(resUser.getPriceRate());
							rate = decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
							phoneNumber = resUser.getMobile();
							payAmount = resUser.getAmount();
							// Posts message 3.
							new ShowRateThread(this).start();
						} else {
							scanAmount = "";
						}
					} else {
						scanAmount = "";
					}
					return;
				}  
				if (actionName.equals("getMsgCode.action?")) {
					// Only failures are reported for the SMS code request.
					if (user.getReturnCode() != 0) {
						new ShowMessageThread(this).start();
					}
					return;
				}  
				if (actionName.equals("btcPay.action?")) {
					paying = false;
					// 0 posts success message 6, 207 posts message 15, and any other code posts
					// message 4 with the server's msg.
					if (user.getReturnCode() == 0) {
						new PaySuccessThread(this).start();
					} else if (user.getReturnCode() == 207) {
						new WrongPasswordThread(this).start();
					} else {
						new ShowMessageThread(this).start();
					}
					return;
				}  
				if (actionName.equals("checkPayLimitStatus.action?")) {
					if (user.getReturnCode() == 0) {
						if(StringUtil.isNotEmpty(user.getRealName())){
							realName=user.getRealName();
						}
						anonymous = user.getAnonymous();
						// flag 2 leads to the small-pay dialog (message 12), 0 to the phone dialog
						// (13) and 1 to the Google dialog (14). Any other flag posts nothing.
						if(user.getFlag()==2){
							new SmallPayDialogThread(this).start();
						} else if(user.getFlag()==0){
							new PhonePayDialogThread(this).start();
						} else if(user.getFlag()==1){
							new GooglePayDialogThread(this).start();
						}
					} else {
						new ShowMessageThread(this).start();
					}
					return;
				}  
		}
	}

	/**
	 * Holds the activity in a field of a static nested class and posts message 2 on every tick of
	 * msgTimer.
	 */
	static class GetMsgTimerTask extends TimerTask {
		final PayActivity activity;

		GetMsgTimerTask(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		public void run() {
			activity.handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Posts message 1 every 100 ms while progressTimer runs.
	 */
	static class ProgressTimerTask extends TimerTask {
		final PayActivity activity;

		ProgressTimerTask(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		public void run() {
			activity.handler.sendEmptyMessage(1);
		}
	}

	static class MsgCodeRequest implements Runnable {
		final PayActivity activity;

		MsgCodeRequest(PayActivity payactivity) {
			activity = payactivity;
		}

		/**
		 * Reads phoneNumber at run time, so it uses the value from the latest getPayInfo reply.
		 */
		public void run() {
			String mobile = activity.phoneNumber;
			String params = activity.dataHelper.buildUserMobileQuery(mobile);
			new HttpsClient("getMsgCode.action?", params,activity.context).start();
		}
	}

	static class PayInfoRequest implements Runnable {
		final PayActivity activity;

		PayInfoRequest(PayActivity payactivity) {
			activity = payactivity;
		}

		public void run() {
			// Marks the request as in progress before it is sent; setResult clears the flag.
			activity.loadingPayInfo = true;
			String params = activity.dataHelper.buildSessionQuery();
			new HttpsClient("getPayInfo.action?", params,activity.context).start();
		}
	}

	/**
	 * Posts message 5 from its own thread.
	 */
	static class ShowLoadingThread extends Thread {
		final PayActivity activity;

		ShowLoadingThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		public void run() {
			activity.handler.sendEmptyMessage(5);
		}
	}

	static class SecurityRemindThread extends Thread {
		final PayActivity activity;

		SecurityRemindThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		public void run() {
			super.run();
			// An interruption during the wait skips message 8.
			try {
				Thread.sleep(1000L);
				activity.handler.sendEmptyMessage(8);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static class AddressFocusListener implements View.OnFocusChangeListener {
		final PayActivity activity;

		AddressFocusListener(PayActivity payactivity) {
			activity = payactivity;
		}

		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				// Scrolls to 80 pixels below the address field's bottom edge when the field gains
				// focus.
				activity.scrollY = activity.addressInput.getBottom();
				activity.scrollView.scrollTo(0, activity.scrollY + 80);
			}
		}
	}

	static class CnyModeClickListener implements View.OnClickListener {
		final PayActivity activity;

		CnyModeClickListener(PayActivity payactivity) {
			activity = payactivity;
		}

		public void onClick(View view) {
			// Switching modes throws away the amount typed in the other mode.
			activity.btcInput.setText("");
			activity.cnyMode = true;
			activity.cnyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_button_color));
			activity.btcButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_cnybtc_button_false));
			activity.cnyLayout.setVisibility(View.VISIBLE);
			activity.btcLayout.setVisibility(View.GONE);
		}
	}

	static class BtcModeClickListener implements View.OnClickListener {
		final PayActivity activity;

		BtcModeClickListener(PayActivity payactivity) {
			activity = payactivity;
		}

		public void onClick(View view) {
			// Also moves focus to the BTC input.
			activity.cnyInput.setText("");
			activity.btcInput.setFocusable(true);
			activity.btcInput.requestFocus();
			activity.cnyMode = false;
			activity.cnyButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_cnybtc_button_false));
			activity.btcButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_button_color));
			activity.cnyLayout.setVisibility(View.GONE);
			activity.btcLayout.setVisibility(View.VISIBLE);
		}
	}

	static class PayClickListener implements View.OnClickListener {
		final PayActivity activity;

		PayClickListener(PayActivity payactivity) {
			activity = payactivity;
		}

		/**
		 * All checks and the request are left to submitPay.
		 */
		public void onClick(View view) {
			activity.submitPay();
		}
	}

	static class ShowRateThread extends Thread {
		final PayActivity activity;

		ShowRateThread(PayActivity payactivity) {
			super();
			this.activity = payactivity;
		}

		/**
		 * Posts message 3.
		 */
		public void run() {
			activity.handler.sendEmptyMessage(3);
		}
	}

	static class ShowMessageThread extends Thread {
		final PayActivity activity;

		ShowMessageThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		/**
		 * Posts message 4; its text is whatever responseMsg holds.
		 */
		public void run() {
			activity.handler.sendEmptyMessage(4);
		}
	}

	static class PaySuccessThread extends Thread {
		final PayActivity activity;

		PaySuccessThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		/**
		 * Posts message 6.
		 */
		public void run() {
			activity.handler.sendEmptyMessage(6);
		}
	}

	static class WrongPasswordThread extends Thread {
		final PayActivity activity;

		WrongPasswordThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		/**
		 * Posts message 15.
		 */
		public void run() {
			activity.handler.sendEmptyMessage(15);
		}
	}

	static class SmallPayDialogThread extends Thread {
		final PayActivity activity;

		SmallPayDialogThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		@Override
		public void run() {
			// Posts message 12.
			activity.handler.sendEmptyMessage(12);
		}
	}

	static class PhonePayDialogThread extends Thread {
		final PayActivity activity;

		PhonePayDialogThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		@Override
		public void run() {
			// Posts message 13.
			activity.handler.sendEmptyMessage(13);
		}
	}

	static class GooglePayDialogThread extends Thread {
		final PayActivity activity;

		GooglePayDialogThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		@Override
		public void run() {
			// Posts message 14.
			activity.handler.sendEmptyMessage(14);
		}
	}

	static class DismissDialogListener implements View.OnClickListener {
		final PayActivity activity;

		DismissDialogListener(PayActivity payactivity) {
			activity = payactivity;
		}

		public void onClick(View view) {
			// Closes whichever dialog was stored in the field most recently.
			activity.dialog.dismiss();
		}
	}

	static class GoogleAuthThread extends Thread {
		final PayActivity activity;

		GoogleAuthThread(PayActivity payactivity) {
			super();
			activity = payactivity;
		}

		public void run() {
			super.run();
			// Posts message 10.
			activity.handler.sendEmptyMessage(10);
		}
	}
}
