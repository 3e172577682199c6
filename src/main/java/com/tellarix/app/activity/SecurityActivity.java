/*
 * Shows the account's security status rows (real name, email, phone, Google authenticator, trade
 * password) and routes taps to the matching setup screen. initView first renders the JSON cached
 * under "security_result" in user preferences, then runs fetchTask on a background thread to
 * request fresh data through HttpsClient. The reply arrives in setResult: on return code 0 it
 * caches the JSON and posts message 1 so the handler re-renders on the main thread, and any other
 * outcome posts message 2 to show a toast. fetchTask sets refreshing so the next showSecurityInfo
 * clears the old rows first, and onRestart repeats the fetch.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 
 * 安全设置
 */
public class SecurityActivity extends BaseActivity implements HttpCallback{

	private ActionBarUtil actionBar;
	private ListView listView;
	DataHelper dataHelper;
	LinearLayout infoLayout;

	private List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter = null;
	/**
	 * Column 0 is the row label and column 1 is the status text that showSecurityInfo fills in;
	 * the row order fixes the click positions 0–4 handled below. Being static, the status texts
	 * are shared by every instance of this screen.
	 */
	private static String[][] securityItems = { 
	            { "实名认证", "" },
				{ "邮箱验证", "" },
				{ "手机绑定", "" },
				{ "Google身份认证", "" },
				{ "交易密码", "" }
				};
	String securityResult;
	String mobile;
	String hasTransPwd;
	String realNameAuth;
	String activation;
	private String email;
	int googleAuth;
	private String realName;
	SecurityActivity activity;
	boolean refreshing = false;
	String message;
	DefineLoadingDialog loadingDialog;

	public void initView() {
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("安全验证");
		dataHelper = DataHelper.getInstance(activity);
		listView = (ListView) findViewById(R.id.listView_security);
		infoLayout = (LinearLayout) findViewById(R.id.ll_security_info);
		// Rendering the cached reply first fills the list before the network answers; if nothing
		// is cached, only the loading dialog shows until the handler runs.
		securityResult = dataHelper.getUserPreferences().getString("security_result", "");
		if(StringUtil.isNotEmpty(securityResult)){
			infoLayout.setVisibility(View.VISIBLE);
			showSecurityInfo(securityResult);
		}
		new Thread(fetchTask).start();
		loadingDialog = new DefineLoadingDialog(activity);
		loadingDialog.show();
		
	}
	
	/**
	 * Created on the main thread, so messages sent from the worker threads below are handled on
	 * the UI thread, where views may be touched. Message 1 means securityResult holds a fresh
	 * successful reply, and message 2 means an error whose text is in message.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if(loadingDialog != null){
					loadingDialog.cancel();
				}
				infoLayout.setVisibility(View.VISIBLE);
				showSecurityInfo(securityResult);
				break;
			case 2:
				if(loadingDialog != null){
					loadingDialog.cancel();
				}
				// Without a network, the generic connection toast replaces the server message.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
					break;
				}
				if(StringUtil.isNotEmpty(message)){
					if(message.contains("网络不给力")){
						Tools.showToast(activity, message);
					}else{
						Tools.showToast(activity, message, Tools.gravityCenter);
					}
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	public void showSecurityInfo(String result){
		// Without this clear, a refresh would append five more rows. For example, the cached
		// render adds 5 rows, fetchTask sets refreshing, and the fresh render clears them and adds
		// 5 again, so the list holds 5 rather than 10.
		if(refreshing){
			refreshing = false;
			if(!listData.isEmpty()){
				listData.clear();
			}
		}
		Gson gson = new Gson();
		User user = gson.fromJson(result, User.class);
		if(user == null){
			Tools.showToast(activity, R.string.checkNetIsConn);
		}else{
			message = user.getMsg();
			if(user.getReturnCode() == 0){
				activation = user.getActiv();
				email = user.getEmail();
				realName = user.getRealName();
				mobile = user.getMobile();
				googleAuth = user.getGoogleAuth();
				hasTransPwd = user.getHasTransPwd();
				realNameAuth = user.getRealNameAuth();
				// Status codes: "0" not verified, "1" verified (the real name is shown), "2" under
				// review, "3" failed. Any other value leaves the previous text in the shared
				// array.
				if(realNameAuth.equals("0")){
					securityItems[0][1] = "未认证";
				}else if(realNameAuth.equals("1")){
					securityItems[0][1] = realName;
				}else if(realNameAuth.equals("2")){
					securityItems[0][1] = "正在审核";
				}else if(realNameAuth.equals("3")){
					securityItems[0][1] = "认证失败";
				}
				
				if("0".equals(activation)){
					securityItems[1][1] = "未绑定";
				}else{
					securityItems[1][1] = email;
				}
				// Only an empty string counts as unbound; the click handler uses the same test to
				// open the phone binding screen.
				if("".equals(mobile)){
					securityItems[2][1] = "未绑定";
				}else{
					securityItems[2][1] = mobile;
				}
				
				if(googleAuth == 1){
					securityItems[3][1] = "已认证";
				}else{
					securityItems[3][1] = "未认证";
				}
				
				if(hasTransPwd.equals("1")){
					securityItems[4][1] = "已设置";
				}else{
					securityItems[4][1] = "未设置";
				}
				for (int i = 0; i < securityItems.length; i++) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("renzheng", securityItems[i][0]);
					map.put("state", securityItems[i][1]);
					listData.add(map);
				}
				// A new adapter and click listener are set on every render, replacing the previous
				// ones rather than adding to them.
				adapter = new SimpleAdapter(
						activity, // 上下文
						listData, // 真正的数据源  Arraylist
						R.layout.item_security_list, // 我们自己创建的item的布局文件
						new String[] { "renzheng","state" }, // 和 listData中 Map的键保持一致
						new int[] { R.id.security_renzheng, R.id.security_name });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow the securityItems row order, so reordering that array
						// also means changing these branches.
						if (position == 0) {
							if(realNameAuth.equals("1")){
								Tools.showToast(activity, "已认证", Tools.gravityCenter);
							}else if(realNameAuth.equals("2")){
								Tools.showToast(activity, "正在审核中", Tools.gravityCenter);
							}else{
								Intent intent = new Intent(activity, SetRealNameActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						} else if (position == 1) {
							if("0".equals(activation)){
								Tools.showToast(activity, "尚未开通，请前往btct.com进行验证", Tools.gravityCenter);
							}else{
								Tools.showToast(activity, "已验证", Tools.gravityCenter);
							}
						} else if (position == 2) {
							if("".equals(mobile)){
								// 进入绑定手机界面
								Intent intent = new Intent(activity, BindMobileCheckActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}else{
								Tools.showToast(activity, "已绑定", Tools.gravityCenter);
							}
						} else if (position == 3) {
							if(googleAuth == 1){
								Tools.showToast(activity, "已认证", Tools.gravityCenter);
							}else{
								Tools.showToast(activity, "尚未开通，请前往btct.com进行验证", Tools.gravityCenter);
							}
						}else if (position == 4) {
							if(hasTransPwd.equals("1")){
								Tools.showToast(activity, "已设置", Tools.gravityCenter);
							}else{
							// 进入交易密码界面，设置交易密码
								Intent intent = new Intent(activity, ModifyTradePasswordActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				});
			}else{
				// The message is sent from a separate thread only so that the error toast goes
				// through the handler like the other outcomes.
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(2);
					}
				}.start();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before initView, which passes activity to every helper and view call.
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		initView();
	}

	private Runnable fetchTask = new Runnable(){

		@Override
		public void run() {
			// Set on the worker thread before the request starts, so the render that follows the
			// reply clears the list.
			refreshing = true;
			String data = dataHelper.buildSessionQuery();
			new HttpsClient("getSecurityInfo.action?", data, activity).start();
		}
		
	};
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		new Thread(fetchTask).start();
	}

	@Override
	public void setResult(String result, String action) {
		if(StringUtil.isEmpty(result)){
			Tools.showToast(activity, R.string.checkNetIsConn);
		}else{
			Gson gson = new Gson();
			User user = gson.fromJson(result, User.class);
			message = user.getMsg();
			// Code 888 is checked before the action, so it always ends in the error toast whatever
			// request produced it.
			if(user.getReturnCode() == 888){
				new Thread() {
					public void run() {
						handler.sendEmptyMessage(2);
					}
				}.start();
			}else if(action.equals("getSecurityInfo.action?")){
				if (user.getReturnCode() == 0) {
					securityResult = result;
					// Only successful replies are cached, so the next launch's initView always
					// renders a code 0 result.
					dataHelper.getUserPreferences().edit().putString("security_result", securityResult).commit();
					new Thread() {
						public void run() {
							handler.sendEmptyMessage(1);
						}
					}.start();
				}else{
					new Thread() {
						public void run() {
							handler.sendEmptyMessage(2);
						}
					}.start();
				}
			}
		}
	}
}
