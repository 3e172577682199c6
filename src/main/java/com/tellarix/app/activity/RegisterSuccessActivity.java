/*
 * Shows the final registration screen. Its button opens the login screen, finishes this one and
 * passes on the phone number it received as "newUserName".
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.tellarix.app.R;
import com.tellarix.app.util.ActionBarUtil;

public class RegisterSuccessActivity extends BaseActivity{

	private Button actionButton;
	String newUserName;
	
	private void initViews(){
		ActionBarUtil actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("注册成功");
		actionButton = (Button) findViewById(R.id.btn_register_ok);
		// getStringExtra gives null when the extra is absent, and that value is passed on
		// unchanged.
		newUserName = getIntent().getStringExtra("newUserName");
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterSuccessActivity.this, LoginActivity.class);
				// The action name and the extra key are plain literals with no shared constant, so
				// any rename must also be made where LoginActivity reads them.
				intent.setAction("newUserLogin");
				intent.putExtra("newUserName", newUserName);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		initViews();
	}
	
}
