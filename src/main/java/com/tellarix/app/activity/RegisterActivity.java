/*
 * First registration step. The number is regrouped as 3-4-4 while typing, Next is enabled only at
 * 13 characters, and the digits are passed to RegisterPhoneVerifyActivity with the spaces removed.
 * The title bar's back opens LoginActivity and closes this page.
 */
package com.tellarix.app.activity;

import android.app.Activity;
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
import com.tellarix.app.util.ActionBarUtil.GoBackListener;
import com.tellarix.app.util.StringUtil;

/**
 * 注册：输入手机号，下一步进入短信验证
 */
public class RegisterActivity extends BaseActivity {

	RegisterActivity activity;
	private ActionBarUtil actionBar;
	EditText mobileInput;
	ImageView clearButton;
	Button nextButton;
	/**
	 * Holds the latest grouped text between watcher calls, including the nested call caused by
	 * setText.
	 */
	String mobileText = "";

	private void initViews() {
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("注册");
		actionBar.setGoBackListener(new GoBackListener() {
			@Override
			public void goBack(Activity activity) {
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		mobileInput = (EditText) findViewById(R.id.et_register_mobile);
		clearButton = (ImageView) findViewById(R.id.iv_clear_register_mobile);
		nextButton = (Button) findViewById(R.id.btn_register_next);

		mobileInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 按 3-4-4 分组显示手机号
				mobileText = mobileInput.getText().toString();
				int length = mobileText.length();
				// Length 4 is reached two ways. Typing a fourth character inserts a space after
				// the third ("1381" becomes "138 1"). Deleting back to "138 " drops the trailing
				// space, leaving "138". Length 9 handles the second space in the same way.
				if (length == 4) {
					if (mobileText.substring(3).equals(" ")) {
						mobileText = mobileText.substring(0, 3);
					} else {
						mobileText = mobileText.substring(0, 3) + " "
								+ mobileText.substring(3);
					}
					// setText calls this watcher again, but the new length (5, 3, 10 or 8) is
					// neither 4 nor 9, so the nested pass changes nothing. setSelection keeps the
					// cursor at the end.
					mobileInput.setText(mobileText);
					mobileInput.setSelection(mobileText.length());
				} else if (length == 9) {
					if (mobileText.substring(8).equals(" ")) {
						mobileText = mobileText.substring(0, 8);
					} else {
						mobileText = mobileText.substring(0, 8) + " "
								+ mobileText.substring(8);
					}
					mobileInput.setText(mobileText);
					mobileInput.setSelection(mobileText.length());
				}

				if (StringUtil.isEmpty(mobileText)) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}

				// 11位数字加两个空格
				if (mobileText.length() == 13) {
					nextButton.setClickable(true);
					nextButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.orange_button_color_selector));
				} else {
					nextButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.unclickable_button_color_selector));
					nextButton.setClickable(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobileInput.setText("");
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the spaces leaves the plain digits the verification step expects.
				String phoneNum = mobileInput.getText().toString()
						.replace(" ", "");
				Intent intent = new Intent();
				intent.setClass(activity, RegisterPhoneVerifyActivity.class);
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// Starts disabled; only the watcher's 13-character check enables it.
		nextButton.setClickable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}
}
