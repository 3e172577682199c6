/*
 * Shows the installed version and asks checkVersion.action? whether a newer one exists. setResult
 * treats code 0 with a non-empty download address as a newer version. It copies the version
 * number, the download address and the notes into static fields of this and other classes, then
 * posts message 1; any other code posts 2. The handler shows the new version panel or the
 * up-to-date note, and the update button starts DownloadNewVersionService and closes the screen.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.service.DownloadNewVersionService;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.DefineLoadingDialog;
import com.tellarix.app.view.NewVersionPopupWindow;
import com.google.gson.Gson;

/**
 * 检查更新：显示当前版本，有新版本时显示版本号和更新内容，可下载更新
 */
public class VersionCheckActivity extends BaseActivity implements HttpCallback {

	/** 要下载的新版本号，DownloadNewVersionService用它命名安装包 */
	public static String upgradeVersion = "";

	/**
	 * Same object as this, used where an anonymous class needs the activity.
	 */
	VersionCheckActivity self;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	DefineLoadingDialog loadingDialog;

	TextView currentVersionView, latestView, newVersionView, contentView;
	LinearLayout newVersionLayout;
	Button updateButton;
	/**
	 * Release notes from the last reply, set before message 1 so the handler can show them.
	 */
	String content;

	// 1 a newer version, 2 this version is current, 3 a network failure.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cancelled for every message, since each one ends the single check.
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				newVersionView.setText("发现新版本：" + upgradeVersion);
				contentView.setText(content);
				newVersionLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				latestView.setVisibility(View.VISIBLE);
				break;
			case 3:
				Tools.showToast(self, R.string.checkNetIsConn);
				break;
			}
		}
	};

	private void initViews() {
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("检查更新");
		dataHelper = DataHelper.getInstance(self);

		currentVersionView = (TextView) findViewById(R.id.tv_current_version);
		latestView = (TextView) findViewById(R.id.tv_version_latest);
		newVersionLayout = (LinearLayout) findViewById(R.id.ll_new_version);
		newVersionView = (TextView) findViewById(R.id.tv_new_version);
		contentView = (TextView) findViewById(R.id.tv_new_version_notes);
		updateButton = (Button) findViewById(R.id.btn_update_version);

		currentVersionView.setText("当前版本：" + Tools.getAppVersion(self));

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is started before the activity finishes. upgradeVersion has already
				// been set by a successful check, since the button's panel only appears after
				// message 1.
				startService(new Intent(self, DownloadNewVersionService.class));
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		self = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version_check);
		initViews();
		checkVersion();
	}

	private void checkVersion() {
		// With no network no request is made, so neither the new version panel nor the up-to-date
		// note appears.
		if (!NetState.isNetworkAvailable(self)) {
			Tools.showToast(self, R.string.checkNetIsConn);
			return;
		}
		loadingDialog = new DefineLoadingDialog(self);
		loadingDialog.show();
		new HttpsClient("checkVersion.action?", dataHelper.buildVersionQuery(),
				this).start();
	}

	@Override
	public void setResult(String result, String action) {
		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(3);
			return;
		}
		if (action.equals("checkVersion.action?")) {
			User version = new Gson().fromJson(result, User.class);
			// As in WelcomeActivity: code 0 with a download address is a newer version.
			if (version.getReturnCode() == 0
					&& StringUtil.isNotEmpty(version.getToUrl())) {
				// All the static fields are written before message 1 is posted.
				upgradeVersion = version.getUpgradeversion();
				NewVersionPopupWindow.updateVersion = upgradeVersion;
				WelcomeActivity.downloadUrl = version.getToUrl();
				content = version.getContent();
				handler.sendEmptyMessage(1);
			} else {
				// Any other reply, including an error code, shows the up-to-date note.
				handler.sendEmptyMessage(2);
			}
		}
	}
}
