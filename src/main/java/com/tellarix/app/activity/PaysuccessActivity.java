/*
 * Confirmation screen after a payment, offering a way home or into a new payment; both actions
 * finish this screen.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tellarix.app.R;
import com.tellarix.app.util.ActionBarUtil;

public class PaysuccessActivity extends BaseActivity {

	private PaysuccessActivity activity;

	ActionBarUtil actionBar;

	/**
	 * Returns to MainTabHostActivity instead of the previous screen.
	 */
	public void do_back(View v) {
		Intent intent = new Intent(activity, MainTabHostActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity=this;
		
		super.onCreate(savedInstanceState);
		this.actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("付款成功");		
		
		this.setContentView(R.layout.activity_paysuccess);
		
		// Sets MainActivity's static needsReload flag as soon as this screen is created, before
		// any button is used.
		MainActivity.needsReload=true;

	}
	
	
	// 再来一单
	public void pay_again(View v) {
		// Starts PayActivity fresh, with no extras carried from the finished payment.
		Intent intent = new Intent();
		intent.setClass(activity, PayActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	} 


}
