/*
 * Collects a new gesture password in two draws, where the first is shown in showView and the
 * second must match it. The step counter drives the flow: 0 waits for the first pattern, 1 waits
 * for the confirmation, and a draw with fewer than 4 points is rejected at either step without
 * advancing. When the two draws match, the "had_set_gesture" flag and an MD5 hash of the pattern
 * are saved to the user preferences, and the screen closes. After a mismatch the reset button
 * appears so the user can start over.
 */
package com.tellarix.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.LocusPassWordView;
import com.tellarix.app.view.PasswordShowView;

/** 
 * 
 * 设置手势密码
 */
public class SetGesturePasswordActivity extends BaseActivity{

	DataHelper dataHelper;
	LocusPassWordView passwordView; //密码输入
	PasswordShowView showView; //密码显示
	/**
	 * 0 = first draw pending, 1 = confirmation pending, 2 = done (the screen is closing).
	 */
	int step = 0;
	TextView msgView;
	Button resetButton;
	String pattern;
	SetGesturePasswordActivity activity;
	
	public void initView(){
		dataHelper = DataHelper.getInstance(activity);
		passwordView = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		showView = (PasswordShowView) findViewById(R.id.showPassWordView);
		msgView = (TextView) findViewById(R.id.tv_show_msg);
		resetButton = (Button) findViewById(R.id.btn_reset);
		
		passwordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override public void onComplete(String password) {
				pattern = password;
				// The check uses the number of points, not the string length; clearing the pattern
				// lets the user redraw at the same step.
				if (passwordView.getPointCount() < 4) {
					passwordView.clearPassword(); 
					msgView.setText(getResources().getString(R.string.SetGestureMsg1));
					msgView.setTextColor(Color.RED);
				} else {
					if (step == 0) {
						// The first pattern is kept inside passwordView so the confirmation can be
						// compared with verifyTempPassword.
						passwordView.setTempPassword(pattern);
						passwordView.clearPassword(); 
						showView.setResult(pattern);
						showView.invalidate();
						msgView.setText(R.string.setGestureAgain);
						msgView.setTextColor(Color.WHITE);
						step++;
						
					} else if (step == 1) {
						if (passwordView.verifyTempPassword(pattern)) {
							step++;
							Tools.showToast(activity, R.string.SetGestureMsg2, Tools.gravityCenter);
							dataHelper.getUserPreferences().edit().putBoolean("had_set_gesture", true).commit();
							// Only the hash is stored, next to the "had_set_gesture" flag, which
							// is the key SelectLoginActivity reads to choose the gesture login.
							dataHelper.getUserPreferences().edit().putString("gesture_password", MD5Utils.md5(pattern)).commit();
							finish();
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						} else {
							// step stays at 1, so the user may retry the confirmation or press
							// reset to choose a new pattern.
							passwordView.clearPassword(); 
							msgView.setText(R.string.SetGestureMsg3);
							msgView.setTextColor(Color.RED);
							resetButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The old temporary pattern is not cleared here, but the next valid draw at step 0
				// replaces it through setTempPassword.
				step = 0;
				showView.setResult("");
				showView.invalidate();
				msgView.setText(R.string.setGesture);
				msgView.setTextColor(Color.WHITE);
				resetButton.setVisibility(View.INVISIBLE);
			}
		});
		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_gesture_password);
		initView();
	}
}
