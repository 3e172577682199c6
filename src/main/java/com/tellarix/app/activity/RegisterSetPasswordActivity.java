/*
 * Collects the login password during registration: the user types it twice, and the next button is
 * enabled only while both entries are 6 to 20 characters after trimming. do_next3 then checks the
 * first entry's length and that both entries match before moving on. The phone number that arrived
 * under current_phone_num goes with the password to RegisterSetTradePasswordActivity, and this
 * screen finishes. Both text watchers run the same enable check, so editing either field
 * re-evaluates the button, and each watcher also toggles its own field's clear icon.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellarix.app.R;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

import java.util.regex.Pattern;

public class RegisterSetPasswordActivity extends BaseActivity  {
	private RegisterSetPasswordActivity activity;
	ActionBarUtil actionBar;
	EditText password1Input;
	EditText password2Input;
	ImageView clearPassword1Icon;
	ImageView clearPassword2Icon;
	Button nextButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_set_password);
		initViews();
	}

	private void initViews() {
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("设置登录密码");
		password1Input=(EditText) findViewById(R.id.et_password_set1);
		password2Input=(EditText) findViewById(R.id.et_password_set2);
		clearPassword1Icon = (ImageView) findViewById(R.id.iv_clear_password1);
		clearPassword2Icon = (ImageView) findViewById(R.id.iv_clear_password2);
		nextButton=(Button) findViewById(R.id.btn_next3);
		password1Input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String inputPassword1 = password1Input.getText().toString();
				String inputPassword2 = password2Input.getText().toString();
				
				// The clear icon shows only while this field has text.
				if(StringUtil.isEmpty(password1Input.getText().toString())){
					clearPassword1Icon.setVisibility(View.GONE);
			    }else{
			    	clearPassword1Icon.setVisibility(View.VISIBLE);
			    }
				
				// Both fields are checked, because the button state depends on the pair and not
				// only on the field just edited.
				if (isValidPassword(inputPassword1)
						&& isValidPassword(inputPassword2)
						) {
					nextButton.setClickable(true);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_button_color_selector));
				} else {
					nextButton.setClickable(false);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unclickable_button_color_selector));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		password2Input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String inputPassword1 = password1Input.getText().toString();
				String inputPassword2 = password2Input.getText().toString();
				
				// Same rule as the first field, applied to the second field's clear icon.
				if(StringUtil.isEmpty(password2Input.getText().toString())){
					clearPassword2Icon.setVisibility(View.GONE);
			    }else{
			    	clearPassword2Icon.setVisibility(View.VISIBLE);
			    }
				
				if (isValidPassword(inputPassword1)
						&& isValidPassword(inputPassword2)
						) {
					nextButton.setClickable(true);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_button_color_selector));
				} else {
					nextButton.setClickable(false);
					nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.unclickable_button_color_selector));
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		clearPassword1Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password1Input.setText("");
			}
		});
		clearPassword2Icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password2Input.setText("");
			}
		});
	}
	/**
	 * Trims, then requires 6 to 20 characters of any kind. For example, "  abcde " trims to five
	 * characters and fails, while "abc123" passes.
	 */
	public boolean isValidPassword(String inputString) {
		return Pattern.matches("^.{6,20}$", inputString.trim());
	}
	
	public void do_next3(View view){
		String password1=password1Input.getText().toString();
		String password2=password2Input.getText().toString();
		// Validity is tested on the trimmed text, but the untrimmed password1 is what gets
		// compared and forwarded. An invalid first entry leaves the screen unchanged and shows no
		// message.
		if(isValidPassword(password1)){
			if(password1.equals(password2)){
				// Read from the intent that RegisterPhoneVerifyActivity started, then forwarded
				// under the same key.
				String phoneNum=getIntent().getStringExtra("current_phone_num");
				Intent setTradePasswordIntent = new Intent();
				setTradePasswordIntent.setClass(activity,RegisterSetTradePasswordActivity.class);
				setTradePasswordIntent.putExtra("current_phone_num", phoneNum);
				setTradePasswordIntent.putExtra("password", password1);
				startActivity(setTradePasswordIntent);
				// Finishing removes this step before the trade-password screen is shown.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				Tools.showToast(activity, "两次密码输入不相同，请重新设置",Tools.gravityCenter);
			}
		}
	}

}
