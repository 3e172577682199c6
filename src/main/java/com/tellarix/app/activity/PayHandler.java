/*
 * Handles PayActivity's numbered messages on the main thread, reading and writing its
 * package-visible fields. 1 is a tick of the rate-refresh progress bar and 3 applies a new rate
 * and recomputes the converted amounts. 2 is the SMS resend countdown, 4 an error toast, 5 the
 * loading dialog and 6 payment success. 8 shows a security error, 12, 13 and 14 open the
 * verification dialogs, and 15 counts a wrong password.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tellarix.app.R;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;

class PayHandler extends Handler {
	final PayActivity activity;

	PayHandler(PayActivity payactivity) {
		activity = payactivity;
	}

	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 1:
			activity.progressTicks--;
			// Ten ticks make one displayed second. secondsLeft drops only when progressTicks
			// reaches a multiple of ten, as when it goes from 31 to 30.
			if (activity.progressTicks % 10 == 0) {
				activity.secondsLeft--;
				activity.refreshTimeView.setText(activity.secondsLeft + "S");
			}
			activity.timerProgress.setProgress(activity.progressTicks);
			// Fifteen ticks before the end, pay info is requested unless a request is already
			// loading.
			if (activity.progressTicks == 15 && activity.loadingPayInfo == false)
				new Thread(activity.payInfoRequest).start();
			// At zero the timer is cancelled and restarted, and a ShowRateThread fetches the rate
			// again.
			if (activity.progressTicks <= 0) {
				if (activity.progressTimer != null) {
					activity.progressTimer.cancel();
					activity.progressTimer = null;
				}
				activity.startProgressTimer(false);
				new PayActivity.ShowRateThread(activity).start();
			}
			break;

		case 3:
			// The rate is shown and then parsed back from the view. If parsing fails, the previous
			// rate is kept.
			activity.rateView.setText(String.valueOf(activity.rate));
			activity.balanceView.setText(activity.payAmount);
			try {
				activity.rate = Double.parseDouble(activity.rateView.getText()
						.toString().trim());
			} catch (NumberFormatException e) {
			}
			// cnyMode picks which input drives the conversion: CNY is divided by the rate, or BTC
			// is multiplied by it.
			if (activity.cnyMode) {
				String input = activity.cnyInput.getText().toString().trim();
				if (StringUtil.isNotEmpty(input) && !".".equals(input)) {
					String amount = activity.cnyInput.getText().toString().trim();
					activity.btcAmountView.setText(Tools
							.trimTrailingZeros(Tools.divideAndFormat8(amount,
									activity.rate, activity.context)));
					activity.btcPayView.setText(Tools
							.trimTrailingZeros(Tools.divideAndFormat8(amount,
									activity.rate, activity.context)));
				} else if (!".".equals(input)) {
					activity.btcAmountView.setText("0.0");
					activity.btcPayView.setText("0.0");
				}
			} else {
				String input = activity.btcInput.getText().toString().trim();
				if (StringUtil.isNotEmpty(input) && !".".equals(input)) {
					String amount = activity.btcInput.getText().toString().trim();
					activity.cnyAmountView.setText(Tools
							.trimTrailingZeros(Tools.multiplyAndFormat2(amount,
									activity.rate, activity.context)));
					activity.btcToPayView.setText(Tools
							.trimTrailingZeros(amount));
				} else if (!".".equals(input)) {
					activity.cnyAmountView.setText("0.0");
					activity.btcToPayView.setText("0.0");
				}
			}
			// A scanned amount is applied only once. In CNY mode it is converted by the rate into
			// the CNY input, and otherwise it goes into the BTC input. Setting the text fires the
			// input watchers, which update the converted views.
			if (StringUtil.isNotEmpty(activity.scanAmount)) {
				if (activity.cnyMode) {
					activity.cnyInput.setText(Tools
							.trimTrailingZeros(Tools.multiplyAndFormat2(
									activity.scanAmount, activity.rate, activity.context)));
				} else {
					activity.btcInput.setText(Tools
							.trimTrailingZeros(activity.scanAmount));
				}
				activity.scanAmount = "";
			}
			break;

		case 4:
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			if (!NetState.isNetworkAvailable(activity.context))
				Tools.showToast(activity.context, R.string.checkNetIsConn);
			else if (activity.responseMsg.contains("网络不给力"))
				Tools.showToast(activity.context, activity.responseMsg);
			else
				Tools.showToast(activity.context, activity.responseMsg,
						Tools.gravityCenter);
			break;

		case 2:
			activity.msgCodeCountdown--;
			// The countdown keeps running when the SMS button is absent, but nothing is drawn.
			if (activity.msgCodeButton != null) {
				activity.msgCodeButton.setText(activity.msgCodeCountdown + "秒后重新获取");
				if (activity.msgCodeCountdown <= 0) {
					if (activity.msgTimer != null) {
						activity.msgTimer.cancel();
						activity.msgTimer = null;
					}
					activity.msgCodeButton.setClickable(true);
					activity.msgCodeButton.setText("获取短信验证码");
					activity.msgCodeButton
							.setBackgroundDrawable(activity
									.getResources()
									.getDrawable(
											R.drawable.getmsgcode_button_selector));
				}
			}
			break;

		case 13:
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			activity.showPhonePayDialog();
			break;

		case 12:
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			activity.showSmallPayDialog();
			break;

		case 14:
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			activity.showGooglePayDialog();
			break;

		case 15:
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			activity.passwordErrorCount++;
			// The fifth wrong password closes the current dialog and shows the lock dialog. Before
			// that the count is saved and the remaining tries are shown, so after the second error
			// the text reads 3.
			if (activity.passwordErrorCount == 5) {
				if (activity.dialog != null)
					activity.dialog.dismiss();
				activity.showPasswordLockDialog();
			} else {
				activity.saveTrapasswdTimes(activity.passwordErrorCount);
				activity.reminderView
						.setText("交易密码不正确，您还可以输入"
								+ (5 - activity.passwordErrorCount) + "次");
				activity.reminderView.setTextColor(activity.getResources().getColor(R.color.red));
				activity.passwordInput.setText("");
			}
			break;

		case 8:
			if (StringUtil.isNotEmpty(activity.securityError))
				activity.showRemindDialog(activity.securityError);
			break;

		case 6:
			// A successful payment resets the saved wrong-password count to 0.
			activity.saveTrapasswdTimes(0);
			if (activity.loadingDialog != null)
				activity.loadingDialog.cancel();
			if (activity.dialog != null)
				activity.dialog.dismiss();
			Intent intent = new Intent(
					activity.context, PaysuccessActivity.class);
			activity.startActivity(intent);
			activity.finish();
			activity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;

		case 5:
			// Each what-5 replaces loadingDialog, and the other cases cancel whichever dialog is
			// current.
			activity.loadingDialog = new DefineLoadingDialog(activity.context);
			activity.loadingDialog.show();
			break;
		}
	}
}
