/*
 * Real-name form. The watcher enables submit only when the name, ID number and address all hold
 * non-blank text. do_set_real_name checks again, copies the trimmed values into fields and starts
 * submitTask on a new thread. submitTask shows the loading dialog through the handler and sends
 * setRealName.action. setResult maps the reply to handler messages, and success marks MoreActivity
 * to reload its security state before this page closes.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

/**
 * 实名认证（SecurityActivity 第 0 行）：真实姓名、身份证号、地址提交后等待审核，
 * 返回安全验证界面时显示“正在审核”。
 */
@SuppressLint("HandlerLeak")
public class SetRealNameActivity extends BaseActivity implements HttpCallback {
	SetRealNameActivity activity;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	DefineLoadingDialog loadingDialog;

	EditText realNameInput, identityInput, addressInput;
	ImageView clearRealNameIcon, clearIdentityIcon, clearAddressIcon;
	Button submitButton;

	/**
	 * Trimmed copies taken at the tap; submitTask reads them on its own thread.
	 */
	String realName, identity, address;
	String message;
	/**
	 * Blocks a second submit until setResult runs for the previous one.
	 */
	private boolean idle = true;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 提交成功
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, "提交成功，请等待审核", Tools.gravityCenter);
				// Makes the settings page fetch the security state again, which is how the
				// pending-review status appears there.
				MoreActivity.needSecurityCheck = true;
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 2: // 提交失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				// When offline at failure time, the network toast replaces the server message.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
					break;
				}
				if (StringUtil.isNotEmpty(message)) {
					if (message.contains("网络不给力")) {
						Tools.showToast(activity, message);
					} else {
						Tools.showToast(activity, message, Tools.gravityCenter);
					}
				}
				break;
			case 3: // 显示加载框
				loadingDialog = new DefineLoadingDialog(activity);
				loadingDialog.show();
				break;
			case 4: // 网络请求失败
				if (loadingDialog != null) {
					loadingDialog.cancel();
				}
				Tools.showToast(activity, R.string.checkNetIsConn);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_real_name);
		initViews();
	}

	private void initViews() {
		dataHelper = DataHelper.getInstance(activity);
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("实名认证");

		realNameInput = (EditText) findViewById(R.id.et_real_name);
		identityInput = (EditText) findViewById(R.id.et_identity);
		addressInput = (EditText) findViewById(R.id.et_address);
		clearRealNameIcon = (ImageView) findViewById(R.id.iv_clear_real_name);
		clearIdentityIcon = (ImageView) findViewById(R.id.iv_clear_identity);
		clearAddressIcon = (ImageView) findViewById(R.id.iv_clear_address);
		submitButton = (Button) findViewById(R.id.btn_set_real_name);

		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each call updates its icon and reports whether the field is filled. All three
				// run before the test, so every icon stays current even when an earlier field is
				// empty; an inline && would skip the later calls.
				boolean nameFilled = showClearIcon(realNameInput, clearRealNameIcon);
				boolean identityFilled = showClearIcon(identityInput, clearIdentityIcon);
				boolean addressFilled = showClearIcon(addressInput, clearAddressIcon);
				if (nameFilled && identityFilled && addressFilled) {
					submitButton.setClickable(true);
					submitButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.orange_button_color_selector));
				} else {
					submitButton.setClickable(false);
					submitButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.unclickable_button_color_selector));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		realNameInput.addTextChangedListener(watcher);
		identityInput.addTextChangedListener(watcher);
		addressInput.addTextChangedListener(watcher);

		setClearListener(clearRealNameIcon, realNameInput);
		setClearListener(clearIdentityIcon, identityInput);
		setClearListener(clearAddressIcon, addressInput);
		submitButton.setClickable(false);
	}

	/** 有内容时显示清除图标，返回是否有内容 */
	private boolean showClearIcon(EditText input, ImageView icon) {
		// Trimmed first, so a field holding only spaces counts as empty and keeps submit disabled.
		if (StringUtil.isEmpty(input.getText().toString().trim())) {
			icon.setVisibility(View.GONE);
			return false;
		}
		icon.setVisibility(View.VISIBLE);
		return true;
	}

	private void setClearListener(ImageView icon, final EditText input) {
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				input.setText("");
			}
		});
	}

	public void do_set_real_name(View view) {
		String name = realNameInput.getText().toString().trim();
		String id = identityInput.getText().toString().trim();
		String addr = addressInput.getText().toString().trim();
		// Applies the same non-blank rule as the watcher and returns silently when it fails.
		if (StringUtil.isEmpty(name) || StringUtil.isEmpty(id)
				|| StringUtil.isEmpty(addr)) {
			return;
		}
		if (!idle) {
			Tools.showToast(activity, "正在处理中，请稍候", Tools.gravityCenter);
		} else if (NetState.isNetworkAvailable(activity)) {
			idle = false;
			realName = name;
			identity = id;
			address = addr;
			new Thread(submitTask).start();
		} else {
			Tools.showToast(activity, R.string.checkNetIsConn);
		}
	}

	Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(3);
			// The query is built by dataHelper.buildAddressQuery from all three values.
			String queryString = dataHelper.buildAddressQuery(realName,
					identity, address);
			new HttpsClient("setRealName.action?", queryString, activity)
					.start();
		}
	};

	@Override
	public void setResult(String result, String action) {
		idle = true;
		// An empty result is treated as a network failure and shows message 4.
		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(4);
			return;
		}
		User user = new Gson().fromJson(result, User.class);
		message = user.getMsg();
		// Only replies for this action are handled, and returnCode 0 alone means success.
		if (action.equals("setRealName.action?")) {
			if (user.getReturnCode() == 0) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(2);
			}
		}
	}
}
