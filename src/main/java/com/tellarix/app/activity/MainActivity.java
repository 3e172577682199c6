/*
 * Runs the main wallet screen: it shows the logged-in user's address and balances on a looping
 * four-page carousel, fetches main info, the price rate and security info over HTTPS, and loads
 * and sorts phone contacts in the background. Each request passes its action string to
 * HttpsClient, and the reply comes back through setResult, which dispatches on that same string.
 * setResult and the worker threads never touch views directly; they post what-codes to uiHandler,
 * whose switch does all view updates on the main thread. The carousel ticks through uiHandler
 * message 3 only while the activity is resumed, and every tenth tick re-requests the price rate.
 * Shared state such as contacts, sortModels, contactsAdapter and needsReload is static, so it
 * outlives a single instance.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.tellarix.app.R;
import com.tellarix.app.adpater.InfiniteLoopViewPagerAdapter;
import com.tellarix.app.adpater.SortPhoneContactsAdapter;
import com.tellarix.app.entity.User;
import com.tellarix.app.model.SortModel;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.CharacterParser;
import com.tellarix.app.util.ConstactUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.PinyinComparator;
import com.tellarix.app.util.RemindDialog;
import com.tellarix.app.util.RemindDialog.RemindDialogButtonClickListener;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.InfiniteLoopViewPager;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements HttpCallback
{
	private TextView	btcAddressText;	// 交易钱包地址
	TextView	rateText;	// 当前交易价格
	private TextView	amountBtcText, secondAmountBtcText;	// 比特币余额
	private TextView	amountCnyText, secondAmountCnyText;	// 人民币余额
	private TextView	secondFrozenBtcText, frozenBtcText;	// 冻结比特币

	TextView	secondRateText;	// 当前交易价格
	DataHelper	dataHelper;
	/**
	 * Static, so the sorted list and the adapter survive a recreated activity; the adapter is
	 * built only once, on the first contacts load.
	 */
	public static List<SortModel>		sortModels;
	public static Map<String, String>	contacts;
	private CharacterParser characterParser;
	PinyinComparator pinyinComparator;
	public static SortPhoneContactsAdapter contactsAdapter;

	private String	btcAddress;
	InfiniteLoopViewPager	infiniteViewPager;

	private List<View>	pageViews;
	private View	pageView1, pageView2, pageView3, pageView4;
	private InfiniteLoopViewPagerAdapter	loopAdapter;

	/**
	 * Kept as a string and passed to the receive screen; it stays "0.0" until the first successful
	 * rate reply.
	 */
	String	priceRate	= "0.0";	// 当前交易价格
	/**
	 * Carousel page-turn period in milliseconds; with the ten-tick rule in message 3 it also
	 * spaces the periodic price requests about 30 seconds apart.
	 */
	int	refreshInterval	= 3000;
	/**
	 * Message 3 re-posts itself only while both flags allow it, so clearing resumed in onPause
	 * stops the loop after the current tick.
	 */
	public boolean	resumed	= false, autoScrollDisabled = false;
	int tickCount = 0;

	// 安全验证信息
	private String	securityInfo;
	PullToRefreshScrollView	refreshScroll;
	/**
	 * Checked and cleared in onResume; when true, the resumed screen reloads main info, price and
	 * security info.
	 */
	public static boolean	needsReload	 = false;
	User currentUser;

	MainActivity activityRef;
	String	message, avatarIcon;

	Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// What-codes: 7 contacts loaded, 1 main info succeeded, 2 show error, 3 carousel tick,
			// 4 enable pull-to-refresh, 6 price updated; 5 only ends the refresh animation.
			switch (msg.what) {
			case 7:
				// The keys of contacts are what get sorted and shown as names.
				List<String> phoneList = new ArrayList();
				for (String phone : contacts.keySet()) {
					phoneList.add(phone);
				}

				String[] phones = phoneList.toArray(new String[] {});

				// 获取数据并按姓名字母排序
				sortModels = buildSortModels(phones);
				Collections.sort(sortModels, pinyinComparator);

				// A static adapter created earlier is kept, so later loads only replace sortModels
				// and do not rebuild the adapter.
				if (contactsAdapter == null) {
					contactsAdapter = new SortPhoneContactsAdapter(activityRef, sortModels, contacts);
				}

				break;
			case 1:
				// The icon download runs on its own thread, so the user fields are shown without
				// waiting for it.
				saveUserIcon(avatarIcon);

				refreshScroll.onRefreshComplete();
				showUser(currentUser);
				break;
			case 5:
				refreshScroll.onRefreshComplete();
				break;
			case 4:
				refreshScroll.setMode(Mode.PULL_FROM_START);
				break;
			case 6:
				rateText.setText(priceRate);
				secondRateText.setText(priceRate);
				break;
			case 2:
				refreshScroll.onRefreshComplete();
				if (!NetState.isNetworkAvailable(activityRef)) {
					Tools.showToast(activityRef, R.string.checkNetIsConn);
				}
				else if (StringUtil.isNotEmpty(message)) {
					// Replies carrying the weak-network text use the default toast position; other
					// server messages are centred.
					if (message.contains("网络不给力")) {
						Tools.showToast(activityRef, message);
					} else {
						Tools.showToast(activityRef, message, Tools.gravityCenter);
					}
				}
				break;
			case 3:	// 轮播图自动翻页
				tickCount++;

				// Going one page forward each tick relies on the infinite adapter to wrap past the
				// fourth page.
				int pos = infiniteViewPager.getCurrentItem();
				infiniteViewPager.setCurrentItem(pos + 1, true);

				if (resumed && !autoScrollDisabled) {
					// The next tick is posted with a delay, so ticks stay refreshInterval apart;
					// onPause removes any tick still queued.
					new Thread() {
						@Override
						public void run() {
							uiHandler.sendEmptyMessageDelayed(3, refreshInterval);
						}
					}.start();
				}

				// Example: at 3000 ms per tick, the tenth tick comes about 30 s after the counter
				// was reset, and then the rate is requested and the count restarts at 0.
				if (tickCount >= 10) {
					requestPriceRate();
					tickCount = 0;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A null bundle is passed on purpose, so no saved view state is restored and the screen is
		// always rebuilt from scratch.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		activityRef = this;
		dataHelper = DataHelper.getInstance(activityRef);
		initViews();

		// currentUser here is the cached login user read in initViews; fresh data replaces it when
		// the main-info reply arrives through message 1.
		showUser(currentUser);

		requestSecurityInfo();	// 请求安全验证信息
		refreshData();	// 请求主页信息和价格
		ManageApplication.getInstance().addActivity(activityRef);

		// Push setup comes last, after the views and the first requests are started.
		initPush();
	}

	/**
	 * Also the pull-to-refresh callback; both replies arrive separately through setResult.
	 */
	public void refreshData() {
		requestMainInfo();
		requestPriceRate();
	}

	private long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Example: a press at t=0 shows the toast and returns true; a press at t=1500 ms exits the
		// app; a press at t=2500 ms shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			// 两次返回键间隔大于2秒时提示再按一次退出
			if ((currentTime - lastBackPressTime) > (2 * 1000)) {
				Tools.showToast(activityRef, R.string.exitClickAgain, Tools.gravityCenter);

				lastBackPressTime = currentTime;

				return true;
			}
			else {
				// After exiting, control falls through to the default back handling below.
				ManageApplication.getInstance().exitApp();
			}
		}
		return super.onKeyDown(keyCode, event);
	};

	protected void onPause() {
		super.onPause();

		resumed = false;
		// Stops the carousel at once; otherwise a queued tick would keep posting new ones while
		// the screen is hidden.
		uiHandler.removeMessages(3);
	};

	protected void onResume() {
		super.onResume();

		resumed = true;
		new Thread() {
			@Override
			public void run() {
				uiHandler.sendEmptyMessageDelayed(3, refreshInterval);
				// initViews starts with pull-to-refresh disabled, so the first resume enables
				// pull-from-start 200 ms later through message 4.
				if (refreshScroll.getMode() != Mode.PULL_FROM_START) {
					uiHandler.sendEmptyMessageDelayed(4, 200);
				}
			}
		}.start();

		if (needsReload) {
			needsReload = false;

			refreshData();
			requestSecurityInfo();
		}
	}

	public class MyPagerAdapter extends PagerAdapter
	{
		private List<View> pageViews;

		/**
		 * The list is used as given; pages are the same View objects, added to and removed from
		 * the container by index.
		 */
		public MyPagerAdapter(List pageViews) {
			this.pageViews = pageViews;
		}

		public void destroyItem(ViewGroup container, int index, Object object) {
			container.removeView(pageViews.get(index));
		}

		public int getCount() {
			// A null or empty list gives a count of 0, so the pager shows nothing.
			return pageViews != null && pageViews.size() > 0 ? pageViews.size() : 0;
		}

		public Object instantiateItem(ViewGroup container, int index) {
			View view = pageViews.get(index);

			container.addView(view);
			return pageViews.get(index);
		}

		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
	}

	private void initViews() {
		btcAddressText = (TextView) this.findViewById(R.id.tv_btc_address);
		infiniteViewPager = (InfiniteLoopViewPager) this.findViewById(R.id.viewpager);

		currentUser = dataHelper.getLoginUser();

		LayoutInflater inflater = getLayoutInflater();
		// Pages 1 and 3 share one layout and pages 2 and 4 the other, so every field is looked up
		// and filled in both copies, and the looping carousel shows matching content.
		pageView1 = inflater.inflate(R.layout.main_info_layout1, null);
		pageView2 = inflater.inflate(R.layout.main_info_layout2, null);
		pageView3 = inflater.inflate(R.layout.main_info_layout1, null);
		pageView4 = inflater.inflate(R.layout.main_info_layout2, null);

		pageViews = new ArrayList<View>();
		pageViews.add(pageView1);
		pageViews.add(pageView2);
		pageViews.add(pageView3);
		pageViews.add(pageView4);

		MyPagerAdapter	adapter = new MyPagerAdapter(pageViews);
		// 将自己的adapter转换为强大的InfiniteLoopViewPagerAdapter
		loopAdapter = new InfiniteLoopViewPagerAdapter(adapter);
		infiniteViewPager.setInfiniteAdapter(this, uiHandler, loopAdapter);

		amountBtcText = (TextView) pageView1.findViewById(R.id.amountBTC);
		amountCnyText = (TextView) pageView1.findViewById(R.id.amountCNY);
		frozenBtcText = (TextView) pageView1.findViewById(R.id.tv_frozenBTC);
		rateText = (TextView) pageView2.findViewById(R.id.tv_btc_rate);

		secondAmountBtcText = (TextView) pageView3.findViewById(R.id.amountBTC);
		secondAmountCnyText = (TextView) pageView3.findViewById(R.id.amountCNY);
		secondFrozenBtcText = (TextView) pageView3.findViewById(R.id.tv_frozenBTC);
		secondRateText = (TextView) pageView4.findViewById(R.id.tv_btc_rate);

		refreshScroll = (PullToRefreshScrollView) this.findViewById(R.id.main_scroll);
		// Pull-to-refresh stays off until onResume posts message 4.
		refreshScroll.setMode(Mode.DISABLED);
		refreshScroll.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData();
			};
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// The contacts load runs off the main thread and reports back through message 7.
		new Thread(contactsLoader).start();
	}

	private List<SortModel> buildSortModels(String[] phones)
	{
		List<SortModel> list = new ArrayList<SortModel>();

		for (int i = 0; i < phones.length; i++)
		{
			SortModel sortModel = new SortModel();
			sortModel.setName(phones[i]);

			//汉字转换成拼音
			String	pinyin	= characterParser.toPinyin(phones[i]);
			// The letter comes from the first character of the pinyin: a name whose pinyin starts
			// with "z" files under "Z", and one starting with a digit falls into the "#" group.
			String	sortString	= pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]"))
			{
				sortModel.setSortLetters(sortString.toUpperCase());
			}
			else
			{
				sortModel.setSortLetters("#");
			}

			list.add(sortModel);
		}
		return list;

	}

	Runnable contactsLoader = new Runnable() {
		@Override
		public void run() {
			// Loaded once per process, because contacts is static; later runs only re-sort through
			// message 7.
			if (contacts == null) {
				contacts = ConstactUtil.loadContactPhones(activityRef);	// 获取联系人数据
			}

			Message msg = uiHandler.obtainMessage();
			msg.what = 7;
			msg.sendToTarget();
		}
	};

	public void showUser(User user) {
		// btcAddress is overwritten here and re-read from the view in doReceive.
		btcAddress = user.getBtcAddress();
		btcAddressText.setText(user.getBtcAddress());

		// Both BTC amounts go through the eight-decimal formatter; the CNY amount is shown as the
		// number's plain string.
		amountBtcText.setText(Tools.formatEightDecimals(user.getAmountBTC()) + "");
		amountCnyText.setText(user.getAmountCNY() + "");
		frozenBtcText.setText(Tools.formatEightDecimals(user.getFrozenBTC()));

		secondAmountBtcText.setText(Tools.formatEightDecimals(user.getAmountBTC()) + "");
		secondAmountCnyText.setText(user.getAmountCNY() + "");
		secondFrozenBtcText.setText(Tools.formatEightDecimals(user.getFrozenBTC()));
	}

	// 在后台线程中下载并保存用户头像
	private void saveUserIcon(final String url) {
		new Thread() {
			@Override
			public void run() {
				// The file name is everything after the last "/": for "img/u/a.png" it is "a.png",
				// saved as /btct/a.png under external storage.
				String	iconName	= url.substring(url.lastIndexOf("/") + 1, url.length());

				String	targetIconPath	= Environment.getExternalStorageDirectory() + "/btct/" + iconName;
				if (!Tools.fileExists(targetIconPath)) {
					Bitmap	pic	= Tools.downloadBitmap(url, 0, false);

					// The image is written to a fixed temp.png first and renamed only after both
					// writes succeed, so the target name never points at a half-written file.
					String	tempIconPath	= Environment.getExternalStorageDirectory() + "/btct/temp.png";
					File	tempIconFile	= new File(tempIconPath);
					if (!tempIconFile.getParentFile().exists()) {
						tempIconFile.getParentFile().mkdirs();
					}

					if (pic != null) {
						boolean failed = false;
						try {
							FileOutputStream out = new FileOutputStream(tempIconPath);
							pic.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();

							// Second pass: the saved PNG is decoded scaled down and written back
							// over the same temp file.
							pic = Tools.decodeScaledBitmap(tempIconPath, activityRef);
							out = new FileOutputStream(tempIconPath);
							pic.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						}
						catch (FileNotFoundException e) {
							e.printStackTrace();
							failed = true;
						}
						catch (IOException e) {
							e.printStackTrace();
							failed = true;
						}

						if (!failed) {
							tempIconFile.renameTo(new File(targetIconPath));
							// The preference is updated only after a successful rename; when the
							// download returns null, nothing is written.
							dataHelper.getUserPreferences().edit().putString("user_icon_name", iconName).commit();
						}
						else {
							if (tempIconFile.exists()) {
								tempIconFile.delete();
							}
						}
					}
				}
				else {
					// An icon already on disk is not fetched again; only its name is recorded.
					dataHelper.getUserPreferences().edit().putString("user_icon_name", iconName).commit();
				}
			}
		}.start();
	}



	//显示安全中心彈框
	public void showSecurityDialog()
	{
		final RemindDialog dialog = new RemindDialog(activityRef, R.style.MyDialogStyle, "示例钱包温馨提示", "对不起，获取用户安全验证信息失败，需前往安全中心验证！", "立即前往");
		dialog.setButtonClickListener(new RemindDialogButtonClickListener()
		{
			@Override
			public void onEnsure()
			{
				// Offline, the dialog stays open and only a toast appears; it closes only when the
				// security screen is launched.
				if (!NetState.isNetworkAvailable(activityRef))
				{
					Tools.showToast(activityRef, R.string.checkNetIsConn);
				} else {
					dialog.dismiss();

					Intent intent = new Intent();
					intent.setClass(activityRef, SecurityActivity.class);
					startActivity(intent);
				}
			}

			@Override
			public void onCancel()
			{
			}
		});
		dialog.show();
	}

	public void initPush()
	{
		// 以apikey的方式登录
		PushManager.startWork(getApplicationContext(), 0, Tools.getMetaDataString(activityRef, "api_key"));
		Resources res = getResources();
		String pkgName = getPackageName();
		// The layout and view ids are resolved by name through getIdentifier, so the notification
		// layout must define those names in this package.
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(getApplicationContext(), 
				res.getIdentifier("notification_custom_builder", "layout", pkgName),
				res.getIdentifier("notification_icon", "id", pkgName),
				res.getIdentifier("notification_title", "id", pkgName),
				res.getIdentifier("notification_text", "id", pkgName));

		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);			//支持自动清除
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);	//支持声音、振动
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(res.getIdentifier("simple_notification_icon", "drawable", pkgName));

		// The builder is registered under id 100.
		PushManager.setNotificationBuilder(this, 100, cBuilder);
	}

	/**
	 * 请求获取安全中心信息
	 */
	private void requestSecurityInfo()
	{
		// Each request sends the session query from DataHelper; the action string given to
		// HttpsClient is the key setResult matches on.
		final String	query	= dataHelper.buildSessionQuery();
		new HttpsClient("getSecurityInfo.action?", query, activityRef).start();
	}

	final void requestPriceRate() {
		String query = dataHelper.buildSessionQuery();
		new HttpsClient("getPriceRate.action?", query, activityRef).start();
	}

	private void requestMainInfo() {
		String query = dataHelper.buildSessionQuery();
		new HttpsClient("getMain.action?", query, activityRef).start();
	}

	public void doAccount(View source)
	{
		Intent accountIntent = new Intent(activityRef, AccountActivity.class);
		startActivity(accountIntent);
	}

	public void doDeposit(View view)
	{
		Intent depositIntent = new Intent(activityRef, DepositActivity.class);
		startActivity(depositIntent);
	}

	public void doPay(View view)
	{
		if (Tools.isDoubleClick())
		{
			return;
		}

		// 检测是否已完成安全验证
		String result	= dataHelper.getUserPreferences().getString("security_result", "");
		if (StringUtil.isNotEmpty(result))
		{
			Intent payIntent	= new Intent();
			payIntent.setClass(activityRef, PayActivity.class);
			startActivity(payIntent);
		}
		else
		{
			showSecurityDialog();
		}
	}

	public void doReceive(View view)
	{
		if (Tools.isDoubleClick())
		{
			return;
		}

		Intent receiveIntent = new Intent(this, ReceiveActivity.class);
		// The address is read back from the view, so the receive screen gets whatever is currently
		// displayed, together with the last known price rate.
		btcAddress = btcAddressText.getText().toString().trim();
		receiveIntent.putExtra("btc_address", btcAddress);
		receiveIntent.putExtra("rate", priceRate);
		startActivity(receiveIntent);
	}

	public void doSmallConvert(View view)
	{
		if (Tools.isDoubleClick())
		{
			return;
		}

		Intent smallConvertIntent = new Intent(activityRef, SmallConvertActivity.class);
		startActivity(smallConvertIntent);
	}

	public void do_qr_burn(View view){
		// The address view is looked up again before the QR screen is opened with its trimmed
		// text.
		btcAddressText = (TextView) this.findViewById(R.id.tv_btc_address);
		Intent intent = new Intent();
		intent.setClass(activityRef, PurseAddrQRActivity.class);
		intent.putExtra("btc_address", btcAddressText.getText().toString().trim());
		startActivity(intent);
	}

	@Override
	public void setResult(String result, String action) {
		// All three actions are parsed as User. message is set only by a failed main-info
		// response, which code 2 shows; an empty reply (no network) fails it too.
		User			user		= new Gson().fromJson(result, User.class);
		if (user == null) {
			if (action.equals("getMain.action?")) {
				message = getResources().getString(R.string.checkNetIsConn);
				uiHandler.sendEmptyMessage(2);
			}
			return;
		}

		if (action.equals("getMain.action?")) {
			if (user.getReturnCode() == 0) {
				avatarIcon = user.getIcon();
				// The raw JSON is cached as the login result, and the UI is refreshed through
				// message 1, which saves the icon and shows this user.
				currentUser = user;
				dataHelper.getUserPreferences().edit().putString("loginUserResult", result).commit();

				new Thread() {
					@Override
					public void run() {
						Message m = uiHandler.obtainMessage();
						m.what = 1;
						m.sendToTarget();
					}
				}.start();
			} else {
				message = user.getMsg();
				new Thread() {
					@Override
					public void run() {
						Message m = uiHandler.obtainMessage();
						m.what = 2;
						m.sendToTarget();
					}
				}.start();
			}
		} else if (action.equals("getPriceRate.action?")) {
			if (user.getReturnCode() == 0) {
				// The rate is stored as a string before message 6 writes it to both rate views.
				priceRate = user.getPriceRate() + "";

				new Thread() {
					@Override
					public void run() {
						Message m = uiHandler.obtainMessage();
						m.what = 6;
						m.sendToTarget();
					}
				}.start();
			}
		} else if (action.equals("getSecurityInfo.action?")) {
			if (user.getReturnCode() == 0) {
				// The raw reply is stored, and doPay checks only that it is non-empty.
				securityInfo = result;
				dataHelper.getUserPreferences().edit().putString("security_result", securityInfo).commit();
			}
		}
	}

}
