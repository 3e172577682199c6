/*
 * Covers the settings tab's user details and exit dialog, and the small payment setting, which is
 * saved and then exercised by paying from the wallet tab. smallPay opens the setting and waits
 * until the server's limit and switch are loaded. save submits and waits for the screen to close.
 * tap clears the click time stored in Tools before each click, so the double-click guard does not
 * swallow it. dialog waits for the latest showing dialog that contains a given root view, which
 * shows which payment path the pay button took.
 */
package com.tellarix.app.security;

import static com.tellarix.app.security.PasswordTest.click;
import static com.tellarix.app.security.SecurityCenterTest.settings;
import static com.tellarix.app.security.SecurityCenterTest.toast;
import static com.tellarix.app.security.SecurityCenterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.activity.MainActivity;
import com.tellarix.app.activity.MainTabHostActivity;
import com.tellarix.app.activity.MoreActivity;
import com.tellarix.app.activity.PayActivity;
import com.tellarix.app.activity.SmallPaySettingActivity;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.Tools;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	@Test
	public void settingsTabShowsTheUserAndAsksBeforeExit() {
		Host.startApp();
		final MainTabHostActivity host = Host.login("alice", "alice123");
		// The head picture name is stored once the wallet fetch completes. Waiting for it lets the
		// width check below see the downloaded picture.
		Host.await(() -> DataHelper.getInstance(host).getUserPreferences().contains("user_icon_name"), 10000);
		host.findViewById(R.id.tab_icon_setting).performClick();
		Host.idle(200);
		// Same lookup as SecurityCenterTest.settings, done inline so the head picture wait above
		// comes first.
		final MoreActivity more = (MoreActivity) host.getLocalActivityManager().getCurrentActivity();
		Host.await(() -> ((TextView) more.findViewById(R.id.tv_user_name)).getText().length() > 0, 10000);
		assertEquals("张晓梅", ((TextView) more.findViewById(R.id.tv_real_name)).getText().toString());
		assertEquals("13800138001", ((TextView) more.findViewById(R.id.tv_user_name)).getText().toString());
		// The server's default head picture (96 px), downloaded by the wallet tab, not the layout's 48 px one.
		assertEquals(96, ((BitmapDrawable) ((ImageView) more.findViewById(R.id.iv_headicon)).getDrawable()).getBitmap().getWidth());
		// The exit's ensure button stores need_new_login and calls System.exit: only its dialog is run.
		more.findViewById(R.id.fl_security_exit).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出示例通吗？", ((TextView) exit.findViewById(R.id.tv_remind_msg)).getText().toString());
		// Cancel only closes the dialog, and need_new_login must stay unset.
		exit.findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(DataHelper.getInstance(host).getAppPreferences().getBoolean("need_new_login", false));
	}

	@Test
	public void smallPaySwitchAndLimitAreSavedAndPayWithinThemTakesTheSmallPath() throws Exception {
		MoreActivity more = settings("alice", "alice123");
		// The first open expects the server's stored limit of 500 with the switch on.
		SmallPaySettingActivity setting = smallPay(more, "500", true);
		((CompoundButton) setting.findViewById(R.id.sw_small_pay)).setChecked(false);
		// Turning the switch off disables the limit field.
		assertFalse(setting.findViewById(R.id.et_amount_limit).isEnabled());
		save(setting);
		// Reopening shows the saved state: the limit is kept at 500 but the switch is off.
		setting = smallPay(more, "500", false);
		((CompoundButton) setting.findViewById(R.id.sw_small_pay)).setChecked(true);
		type(setting, R.id.et_amount_limit, "100");
		save(setting);
		// A limit of 100 with the switch on confirms that both changes came back from the server.
		smallPay(more, "100", true);
		MainTabHostActivity host = Host.back();

		tap(host.findViewById(R.id.tab_icon_personal));
		final MainActivity wallet = (MainActivity) host.getLocalActivityManager().getCurrentActivity();
		// The wallet's preferences get security_result once its fetch completes, and paying is
		// attempted only after that.
		Host.await(() -> wallet.getSharedPreferences("10001", 0).contains("security_result"), 10000);
		resetDoubleClick();
		click(wallet, "付款");
		final PayActivity pay = Host.next(5000);
		// The rate starts at "0.00". Once it changes, the price has loaded and amounts can be
		// converted.
		Host.await(() -> !"0.00".equals(((TextView) pay.findViewById(R.id.tv_rate)).getText().toString()), 10000);
		type(pay, R.id.et_pay_address, "13800138002");
		type(pay, R.id.et_input_cny, "80");
		tap(pay.findViewById(R.id.btn_do_pay));
		// 80 is within the 100 limit, so the small payment dialog shows. It is cancelled so the
		// next amount can be tried.
		dialog(R.id.do_small_pay).findViewById(R.id.btn_cancel).performClick();
		type(pay, R.id.et_input_cny, "150");
		tap(pay.findViewById(R.id.btn_do_pay));
		// 150 exceeds the limit, so the phone payment dialog shows instead.
		dialog(R.id.do_phone_pay);
	}

	/** Opens the small payment setting and waits for the server's limit and switch. */
	static SmallPaySettingActivity smallPay(MoreActivity more, final String limit, final boolean on) {
		click(more, "小额免密支付");
		final SmallPaySettingActivity setting = Host.next(5000);
		final TextView input = (TextView) setting.findViewById(R.id.et_amount_limit);
		// Waiting on the field's text covers the server round trip; only then do the switch and
		// enabled state reflect the server.
		Host.await(() -> limit.equals(input.getText().toString()), 10000);
		assertEquals(on, ((CompoundButton) setting.findViewById(R.id.sw_small_pay)).isChecked());
		assertEquals(on, input.isEnabled());
		return setting;
	}

	static void save(final SmallPaySettingActivity setting) {
		setting.findViewById(R.id.btn_save_pay_limit).performClick();
		Host.await(() -> setting.isFinishing(), 10000);
		// The toast is checked after the screen finishes because the success path both toasts and
		// closes.
		assertEquals("设置成功", toast());
		Host.settle();
	}

	/** Tools.isDoubleClick counts real time: the last tap is forgotten before the next. */
	static void resetDoubleClick() throws Exception {
		// Host.set writes the static field by name. Zero makes any next click look long after the
		// last one.
		Host.set(Tools.class, "lastClickTime", 0L);
	}

	static void tap(View view) throws Exception {
		resetDoubleClick();
		view.performClick();
	}

	static Dialog dialog(final int root) {
		// The null check and isShowing skip a dialog left over from an earlier step, and the root
		// lookup tells the two payment dialogs apart.
		Host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(root) != null, 10000);
		return ShadowDialog.getLatestDialog();
	}
}
