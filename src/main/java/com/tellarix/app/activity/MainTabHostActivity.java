/*
 * Hosts the app's main screen: a four-tab TabHost whose tabs each run a child activity through the
 * group's local activity manager, driven by a bottom radio group and a custom action bar holding a
 * title, a scan button and a login button. Each select method checks its radio button, sets the
 * title, switches the TabHost index and sets the action bar buttons' visibility. Tab clicks,
 * initViews and onResume all go through these methods. onResume uses the pause time that onPause
 * stores in ManageApplication, the needsRefresh flag and the static
 * SelectLoginActivity.pendingAction to decide what to show after returning.
 */
package com.tellarix.app.activity;

import android.app.ActionBar;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tellarix.app.R;
import com.tellarix.app.baidupush.BaiduPushUtils;
import com.tellarix.app.entity.User;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;

public class MainTabHostActivity extends ActivityGroup {

	private RadioGroup tabRadioGroup;
	private RadioButton priceTabButton, newsTabButton, personalTabButton,
			settingTabButton;
	private TabHost tabHost;
	/**
	 * Set only by selectPriceTab and selectNewsTab, so it holds 0 or 1; onResume reads it when
	 * there are no user preferences.
	 */
	private int currentTab = 0;
	private TextView titleView;
	private LinearLayout scanButton;
	private LinearLayout loginButton;
	private ManageApplication manageApplication;
	private ActionBar actionBar;
	private View actionBarView;
	/**
	 * Same object as this, assigned first in onCreate so initViews and the click listeners can
	 * pass it as a Context.
	 */
	MainTabHostActivity hostActivity;
	DataHelper dataHelper;
	/**
	 * Set in onCreate and onRestart and cleared at the end of onResume's refresh block, so tab
	 * restoring runs once per start or restart rather than on every resume.
	 */
	private boolean needsRefresh;

	/**
	 * Starts push work with the api_key meta-data value only when BaiduPushUtils reports no
	 * existing binding, so later launches skip it.
	 */
	private void startPushIfNeeded() {
		if (!BaiduPushUtils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(), 0,
					Tools.getMetaDataString(hostActivity, "api_key"));
		}
	}

	/**
	 * Shows tab index 0 with the scan button hidden. The login button is visible only when there
	 * are no user preferences and either need_new_login is true or nearest_user_id is empty; for
	 * example, no user preferences, need_new_login false and a stored nearest_user_id keep it
	 * hidden.
	 */
	final void selectPriceTab() {
		priceTabButton.setChecked(true);
		titleView.setText("比特币行情");
		tabHost.setCurrentTab(0);
		scanButton.setVisibility(View.INVISIBLE);
		currentTab = 0;
		String nearestUserId = dataHelper.getAppPreferences().getString(
				"nearest_user_id", "");
		if (dataHelper.getUserPreferences() != null) {
			loginButton.setVisibility(View.INVISIBLE);
		} else {
			if (!dataHelper.getAppPreferences().getBoolean("need_new_login",
					false) && !StringUtil.isEmpty(nearestUserId)) {
				loginButton.setVisibility(View.INVISIBLE);
			} else {
				loginButton.setVisibility(View.VISIBLE);
			}
		}
	}

	final void selectNewsTab() {
		newsTabButton.setChecked(true);
		titleView.setText("示例通资讯");
		tabHost.setCurrentTab(1);
		scanButton.setVisibility(View.INVISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
		currentTab = 1;
	}

	/**
	 * The title falls back from real name to user name to a fixed label. Every caller in this
	 * class reaches it only after getUserPreferences() is non-null. Unlike the price and news
	 * selectors, it leaves currentTab unchanged.
	 */
	final void selectPersonalTab() {
		personalTabButton.setChecked(true);
		User loginUser = dataHelper.getLoginUser();
		if (StringUtil.isEmpty(loginUser.getRealName())) {
			if (StringUtil.isNotEmpty(loginUser.getUserName())) {
				titleView.setText(loginUser.getUserName());
			} else {
				titleView.setText("支付");
			}
		} else {
			titleView.setText(loginUser.getRealName());
		}
		tabHost.setCurrentTab(2);
		scanButton.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows tab index 3 with the scan button visible; like selectPersonalTab, it does not update
	 * currentTab.
	 */
	final void selectSettingTab() {
		settingTabButton.setChecked(true);
		titleView.setText("设置");
		tabHost.setCurrentTab(3);
		scanButton.setVisibility(View.VISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Must run after setContentView and after hostActivity is set, because it looks up views in
	 * the content layout and hands hostActivity to DataHelper.
	 */
	public void initViews() {
		dataHelper = DataHelper.getInstance(hostActivity);
		actionBarView = getLayoutInflater().inflate(R.layout.main_actionbar,
				null);
		titleView = (TextView) actionBarView.findViewById(R.id.tv_title);
		scanButton = (LinearLayout) actionBarView
				.findViewById(R.id.mainTab_btn_scan);
		loginButton = (LinearLayout) actionBarView
				.findViewById(R.id.mainTab_btn_login);
		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		actionBar = getActionBar();
		actionBar.setCustomView(actionBarView, layoutParams);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// ------------------ 设置TabHost ---------------------//
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		// The overload taking the LocalActivityManager is what allows tabs with Intent content;
		// addTab with an Intent throws without it.
		tabHost.setup(getLocalActivityManager());

		// 去掉TabWidget底部默认的分割线
		tabHost.getTabWidget().setStripEnabled(false);

		// 创建Intent对象
		TabSpec spec1 = tabHost.newTabSpec("TAG1").setIndicator("0")
				.setContent(new Intent(this, PriceActivity.class));
		// Tabs are indexed in the order they are added, 0 to 3, and the setCurrentTab calls in the
		// select methods rely on that order; the tag strings play no part in selection.
		tabHost.addTab(spec1);

		TabSpec spec2 = tabHost.newTabSpec("TAG2").setIndicator("1")
				.setContent(new Intent(this, NewsListActivity.class));
		tabHost.addTab(spec2);

		TabSpec spec3 = tabHost
				.newTabSpec("TAG4")
				.setIndicator("2")
				.setContent(
						new Intent(this, MainActivity.class)
				);
		tabHost.addTab(spec3);

		TabSpec spec4 = tabHost.newTabSpec("TAG3").setIndicator("3")
				.setContent(new Intent(this, MoreActivity.class));
		tabHost.addTab(spec4);
		priceTabButton = (RadioButton) findViewById(R.id.tab_icon_price);
		priceTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPriceTab();
			}
		});

		newsTabButton = (RadioButton) findViewById(R.id.tab_icon_news);
		newsTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectNewsTab();
			}
		});

		personalTabButton = (RadioButton) findViewById(R.id.tab_icon_personal);
		personalTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already checked this radio button. After returning from login,
				// onResume either opens this tab (user preferences now exist and no action is
				// pending) or reselects the tab recorded in currentTab.
				if (dataHelper.getUserPreferences() == null) {
					Intent intent = new Intent();
					intent.setClass(hostActivity, SelectLoginActivity.class);
					startActivity(intent);
				} else {
					selectPersonalTab();
				}
			}
		});

		settingTabButton = (RadioButton) findViewById(R.id.tab_icon_setting);
		settingTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same login gate as the personal tab.
				if (dataHelper.getUserPreferences() == null) {
					Intent intent = new Intent();
					intent.setClass(hostActivity, SelectLoginActivity.class);
					startActivity(intent);
				} else {
					selectSettingTab();
				}
			}
		});

		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(hostActivity, CaptureActivity.class);
				startActivity(intent);
			}
		});

		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(hostActivity, SelectLoginActivity.class);
				// The doLogin action sets this launch apart from the tab-click launches, which
				// start SelectLoginActivity with no action.
				intent.setAction("doLogin");
				startActivity(intent);
			}
		});
		selectPriceTab();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hostActivity = this;
		// Passing null means saved instance state is not restored; the screen is rebuilt from
		// preferences each time.
		super.onCreate(null);
		setContentView(R.layout.layout_main_tabhost);
		manageApplication = ManageApplication.getInstance();
		manageApplication.addActivity(hostActivity);
		manageApplication.setFlag(true);
		needsRefresh = true;
		initViews();
		startPushIfNeeded();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manageApplication.exitApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records when the screen went to the background; onResume measures the timeout from it.
		manageApplication.setPauseTime(System.currentTimeMillis());
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		needsRefresh = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		long interval = manageApplication.getPauseTime();
		long current = System.currentTimeMillis();
		// After more than ten minutes in the background the current user is cleared
		if (interval != 0 && current - interval > 600000) {
			dataHelper.getAppPreferences().edit()
					.putString("current_user_id", "").commit();
			dataHelper.loadCurrentUserId();
			selectPriceTab();
		}
		if (needsRefresh) {
			if (dataHelper.getUserPreferences() != null) {
				// pendingAction is a static handoff from SelectLoginActivity: 1 opens
				// SmallConvertActivity, 2 opens it with the doSell action, and 3 shows the
				// personal tab. Any other nonzero value does nothing but is still reset below.
				if (SelectLoginActivity.pendingAction != 0) {
					if (SelectLoginActivity.pendingAction == 1) {
						Intent intent = new Intent();
						intent.setClass(hostActivity,
								SmallConvertActivity.class);
						startActivity(intent);
					} else if (SelectLoginActivity.pendingAction == 2) {
						Intent intent = new Intent();
						intent.setClass(hostActivity,
								SmallConvertActivity.class);
						intent.setAction("doSell");
						startActivity(intent);
					} else if (SelectLoginActivity.pendingAction == 3) {
						selectPersonalTab();
					}
				} else {
					// With no pending action, the checked tab is reselected so that its title and
					// buttons match the current login state.
					switch (tabRadioGroup.getCheckedRadioButtonId()) {
					case R.id.tab_icon_price:
						selectPriceTab();
						break;

					case R.id.tab_icon_news:
						selectNewsTab();
						break;

					case R.id.tab_icon_personal:
						selectPersonalTab();
						break;

					case R.id.tab_icon_setting:
						selectSettingTab();
						break;
					}
				}
			} else {
				// With no user preferences only the price and news tabs are restored, which
				// matches the only values currentTab can hold.
				if (currentTab == 0) {
					selectPriceTab();
				} else if (currentTab == 1) {
					selectNewsTab();

				}
			}
			// Reset so the same pending action is not replayed on a later refresh.
			SelectLoginActivity.pendingAction = 0;
			needsRefresh = false;
		}

	}
}
