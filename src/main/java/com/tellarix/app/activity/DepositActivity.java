/*
 * Shows no screen of its own. It reads the logged-in user's btcAddress, opens PurseAddrQRActivity
 * with it in the "btc_address" extra and finishes at once. Back then returns to the screen before
 * this one.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.util.DataHelper;

/**
 * 充值：充值地址即用户的钱包地址，转到钱包地址二维码页面 (PurseAddrQRActivity)，本页不显示内容
 */
public class DepositActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// MainActivity opens this screen only for a logged-in user.
		User user = DataHelper.getInstance(this).getLoginUser();

		Intent intent = new Intent();
		intent.setClass(this, PurseAddrQRActivity.class);
		intent.putExtra("btc_address", user.getBtcAddress());
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
