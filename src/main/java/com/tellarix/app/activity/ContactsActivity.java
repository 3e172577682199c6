/*
 * Lists the people the user has paid before, fetched from getHistoryContacts.action, plus a row
 * that opens PhoneContactsActivity. Choosing a history entry puts its username in the static
 * selectedUsername and closes the screen. Choosing a phone number in the child screen closes this
 * one too. setResult stores the contacts or the error message and posts a code to handler, which
 * always cancels the loading dialog first.
 */
package com.tellarix.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.HistoryContactsListAdapter;
import com.tellarix.app.entity.HistoryContactsList;
import com.tellarix.app.entity.HistoryContactsList.HistoryContacts;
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

/**
 * 付款联系人：曾经付过款的用户，以及进入手机通讯录的入口
 */
public class ContactsActivity extends BaseActivity implements HttpCallback {

	/** 选中的用户名，PayActivity.onResume填入收款地址后清空 */
	public static String selectedUsername = "";

	ContactsActivity self;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	DefineLoadingDialog loadingDialog;

	LinearLayout phoneContactsRow;
	ListView listView;
	TextView emptyView;
	HistoryContactsListAdapter adapter;
	/**
	 * Filled by setResult just before what-1 is posted, and handed to a new adapter in handler.
	 */
	ArrayList<HistoryContacts> contacts;
	String message;

	// 1 shows the list, 2 shows the server's message, 3 is a network failure.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cancelling before the switch ends the loading dialog for every outcome, network
			// failure included.
			if (loadingDialog != null) {
				loadingDialog.cancel();
			}
			switch (msg.what) {
			case 1:
				adapter = new HistoryContactsListAdapter(self, contacts);
				listView.setAdapter(adapter);
				// An empty list shows the "no history" text. It is never hidden again here,
				// because it only becomes visible.
				if (adapter.getCount() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				emptyView.setVisibility(View.VISIBLE);
				if (StringUtil.isNotEmpty(message)) {
					Tools.showToast(self, message, Tools.gravityCenter);
				}
				break;
			case 3:
				Tools.showToast(self, R.string.checkNetIsConn);
				break;
			}
		}
	};

	private void initViews() {
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("选择联系人");
		dataHelper = DataHelper.getInstance(self);

		phoneContactsRow = (LinearLayout) findViewById(R.id.ll_phone_contacts);
		listView = (ListView) findViewById(R.id.lv_history_contacts);
		emptyView = (TextView) findViewById(R.id.tv_no_history_contacts);

		phoneContactsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 matches the check in onActivityResult.
				startActivityForResult(new Intent(self, PhoneContactsActivity.class), 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The entry is looked up through the adapter, so positions follow the list as it
				// was last shown.
				selectedUsername = adapter.getItem(position).getUsername();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		self = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initViews();
		loadHistoryContacts();
	}

	private void loadHistoryContacts() {
		// Offline, no dialog is shown and no request is made. The list stays empty and emptyView
		// keeps its layout visibility.
		if (!NetState.isNetworkAvailable(self)) {
			Tools.showToast(self, R.string.checkNetIsConn);
			return;
		}
		loadingDialog = new DefineLoadingDialog(self);
		loadingDialog.show();
		new HttpsClient("getHistoryContacts.action?",
				dataHelper.buildSessionQuery(), this).start();
	}

	// 通讯录中选了号码时直接回到付款页
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The decision rests on the static PhoneContactsActivity.selectedPhone, not on resultCode
		// or data. Coming back with it empty keeps this screen open.
		if (requestCode == 1
				&& StringUtil.isNotEmpty(PhoneContactsActivity.selectedPhone)) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public void setResult(String result, String action) {
		if (StringUtil.isEmpty(result)) {
			handler.sendEmptyMessage(3);
			return;
		}
		if (action.equals("getHistoryContacts.action?")) {
			Gson gson = new Gson();
			// The reply's return code decides the branch: 0 fills the list, anything else shows
			// emptyView with a message.
			HistoryContactsList contactsList = gson.fromJson(result,
					HistoryContactsList.class);
			if (contactsList.getReturnCode() == 0) {
				contacts = contactsList.getList();
				handler.sendEmptyMessage(1);
			} else {
				// 102: no one paid yet, only the empty text is shown
				message = contactsList.getReturnCode() == 102 ? ""
						: gson.fromJson(result, User.class).getMsg();
				handler.sendEmptyMessage(2);
			}
		}
	}
}
