/*
 * Exercises the gesture password: setting it from the settings tab after re-entering the password,
 * the rules for length and confirmation, the countdown of wrong tries that ends in a forced login,
 * and the forgot and change-user buttons. Each test logs alice in against the server replacement,
 * which gives her user id 10001 and the name 张晓梅. It then starts the app again to reach the
 * gesture screen through the wallet tab. draw feeds touch events to the pad, and userPrefs reads
 * the preferences of one user, which hold the stored gesture and its counters.
 */
package com.tellarix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellarix.app.AppTest;
import com.tellarix.app.Host;
import com.tellarix.app.R;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.RemindDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class GestureTest extends AppTest {

	/** Draws a pattern (points 0-8, row by row) on the gesture pad of an activity. */
	static void draw(Activity activity, int... points) {
		// Running the looper first lets the pad be laid out so its size is known; a size of zero
		// fails the assert.
		Host.idle(50);
		View pad = activity.findViewById(R.id.mLocusPassWordView);
		float side = Math.min(pad.getWidth(), pad.getHeight());
		assertTrue(side > 0);
		float x = 0, y = 0;
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Touches the centre of the point's cell in the largest centred square. On a 600×800
			// pad the side is 600 and each cell 200, so point 5 (column 2, row 1) is hit at (500,
			// 400).
			x = (pad.getWidth() - side) / 2 + side / 3 * (points[i] % 3 + 0.5f);
			y = (pad.getHeight() - side) / 2 + side / 3 * (points[i] / 3 + 0.5f);
			// The whole stroke shares one time stamp: the first point is a press, the others are
			// moves, and the release comes at the last point.
			pad.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
	}

	static SharedPreferences userPrefs(String userId) {
		// The user's own preferences file, named by user id and opened in private mode 0.
		return Host.app().getSharedPreferences(userId, 0);
	}

	/** The app started anew, then the wallet tab: SelectLoginActivity picks the next screen. */
	static <T extends Activity> T restartAndTapWallet() {
		// A new launch puts another tab host on top of the stack; the first next is
		// SelectLoginActivity, the second the screen it chose, typed by the caller.
		Host.startApp().findViewById(R.id.tab_icon_personal).performClick();
		Host.next(5000);
		return Host.next(5000);
	}

	static String message(Activity gesture) {
		return ((TextView) gesture.findViewById(R.id.tv_user_name)).getText().toString();
	}

	@Test
	public void setAGestureFromSettingsThenLogInWithIt() {
		Host.startApp();
		MainTabHostActivity host = Host.login("alice", "alice123");
		host.findViewById(R.id.tab_icon_setting).performClick();
		// The settings tab is an activity embedded in the tab host and is reached through its
		// LocalActivityManager.
		host.getLocalActivityManager().getCurrentActivity().findViewById(R.id.fl_gesture).performClick();
		VerifyPasswordActivity verify = Host.next(5000);
		((EditText) verify.findViewById(R.id.et_verify_password)).setText("alice123");
		verify.findViewById(R.id.btn_verify_password).performClick();
		SetGesturePasswordActivity set = Host.next(10000);
		// The same pattern is drawn twice: once to set it, once to confirm it.
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2, 5);
		assertTrue(set.isFinishing());
		// Only the second, matching drawing stores the gesture and finishes the screen.
		assertTrue(userPrefs("10001").getBoolean("had_set_gesture", false));
		Host.settle();

		// With a gesture set, the wallet now opens GesturePasswordLoginActivity, which greets the
		// user by name.
		final GesturePasswordLoginActivity gesture = restartAndTapWallet();
		assertEquals("张晓梅", message(gesture));
		draw(gesture, 0, 1, 2, 5);
		assertTrue(gesture.isFinishing());
		host = Host.settle();
		// The right pattern logs alice in again without her password.
		assertEquals("10001", DataHelper.getInstance(host).getUserId());
		assertEquals("张晓梅", LoginTest.title(host));
	}

	/** Sets alice's gesture 0-1-2-5 on SetGesturePasswordActivity opened on top. */
	static void setGesture() {
		// Opened directly, without the password check the settings row asks for, so a user must
		// already be logged in.
		Activity set = Host.start(new Intent(Host.app(), SetGesturePasswordActivity.class));
		draw(set, 0, 1, 2, 5);
		draw(set, 0, 1, 2, 5);
		Host.settle();
	}

	@Test
	public void setGestureRefusesShortAndUnequalPatterns() {
		Host.startApp();
		Host.login("alice", "alice123");
		SetGesturePasswordActivity set = Host.start(new Intent(Host.app(), SetGesturePasswordActivity.class));
		TextView message = (TextView) set.findViewById(R.id.tv_show_msg);
		// Three points are refused; four are accepted and a second drawing is asked for. A
		// different fourth point is then refused and the reset button shown, and reset goes back
		// to the first drawing.
		draw(set, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", message.getText().toString());
		draw(set, 0, 1, 2, 5);
		assertEquals("请再次绘制手势密码", message.getText().toString());
		draw(set, 0, 1, 2, 4);
		assertEquals("与上次绘制不一致，请重新绘制", message.getText().toString());
		assertEquals(View.VISIBLE, set.findViewById(R.id.btn_reset).getVisibility());
		set.findViewById(R.id.btn_reset).performClick();
		assertEquals("请绘制手势密码", message.getText().toString());
		draw(set, 3, 4, 5, 8);
		// After reset, one drawing alone neither finishes the screen nor stores anything.
		assertFalse(set.isFinishing());
		assertFalse(userPrefs("10001").getBoolean("had_set_gesture", false));
		draw(set, 3, 4, 5, 8);
		assertTrue(set.isFinishing());
		// The gesture is stored as the MD5 of its point digits, here "3458".
		assertEquals(MD5Utils.md5("3458"), userPrefs("10001").getString("gesture_password", ""));
	}

	@Test
	public void gestureErrorsCountDownAndTheFifthClearsTheGesture() {
		Host.startApp();
		Host.login("alice", "alice123");
		setGesture();
		GesturePasswordLoginActivity gesture = restartAndTapWallet();
		// Five tries in all: two wrong ones leave three.
		draw(gesture, 6, 7, 8, 5);
		draw(gesture, 6, 7, 8, 5);
		assertEquals("手势密码错误，您还可以输入3次", message(gesture));
		// A right pattern sets the stored wrong count back to 0.
		draw(gesture, 0, 1, 2, 5);
		assertTrue(gesture.isFinishing());
		assertEquals(0, userPrefs("10001").getInt("gesture_put_times", -1));
		Host.settle();

		gesture = restartAndTapWallet();
		// The count started again from 0, so four wrong tries leave one and the gesture is still
		// set.
		for (int i = 0; i < 4; i++)
			draw(gesture, 6, 7, 8, 5);
		assertEquals("手势密码错误，您还可以输入1次", message(gesture));
		assertTrue(userPrefs("10001").getBoolean("had_set_gesture", false));
		// The fifth wrong try clears the gesture and opens a dialog with no cancel button;
		// confirming it opens LoginActivity.
		draw(gesture, 6, 7, 8, 5);
		assertFalse(userPrefs("10001").getBoolean("had_set_gesture", true));
		assertFalse(gesture.isFinishing());
		RemindDialog dialog = (RemindDialog) ShadowDialog.getLatestDialog();
		assertEquals("手势密码已连续输错5次，请重新登录",
				((TextView) dialog.findViewById(R.id.tv_remind_msg)).getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		dialog.findViewById(R.id.btn_ensure).performClick();
		assertTrue(Host.next(5000) instanceof LoginActivity);
		Host.back();
		// With the gesture cleared, the wallet now goes to LoginActivity.
		assertTrue(GestureTest.<Activity> restartAndTapWallet() instanceof LoginActivity);
	}

	@Test
	public void forgotAndChangeUserGoToLogin() {
		Host.startApp();
		Host.login("alice", "alice123");
		setGesture();
		GesturePasswordLoginActivity gesture = restartAndTapWallet();
		// Forgot first asks in a dialog that can be cancelled, then finishes the screen and opens
		// LoginActivity with the user name filled in.
		gesture.findViewById(R.id.btn_forget_password).performClick();
		RemindDialog dialog = (RemindDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		dialog.findViewById(R.id.btn_ensure).performClick();
		assertTrue(gesture.isFinishing());
		LoginActivity login = Host.next(5000);
		assertEquals("alice", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
		Host.back();

		gesture = restartAndTapWallet();
		// Change user opens LoginActivity with the action change_user and an empty name field.
		gesture.findViewById(R.id.btn_change_user).performClick();
		login = Host.next(5000);
		assertEquals("change_user", login.getIntent().getAction());
		assertEquals("", ((EditText) login.findViewById(R.id.et_user_name)).getText().toString());
	}
}
