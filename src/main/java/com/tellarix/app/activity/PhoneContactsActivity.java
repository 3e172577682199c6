/*
 * Shows the phone book that MainActivity has already read and grouped. Picking a row stores that
 * number's digits in the static selectedPhone and closes the page, and PayActivity reads the value
 * when it resumes. When the adapter is missing or has no rows, only the empty notice is shown and
 * no click listener is installed.
 */
package com.tellarix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.adpater.SortPhoneContactsAdapter;
import com.tellarix.app.util.ActionBarUtil;

/**
 * 手机通讯录：MainActivity读入并按拼音首字母分组的联系人，点选后把号码带回付款页
 */
public class PhoneContactsActivity extends BaseActivity {

	/** 选中的手机号（只含数字），PayActivity.onResume填入收款地址后清空 */
	public static String selectedPhone = "";

	private ActionBarUtil actionBar;
	ListView listView;
	TextView emptyView;

	private void initViews() {
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("手机通讯录");

		listView = (ListView) findViewById(R.id.lv_phone_contacts);
		emptyView = (TextView) findViewById(R.id.tv_no_phone_contacts);

		// The adapter is built by MainActivity once the phone book is read; it stays null until then.
		SortPhoneContactsAdapter adapter = MainActivity.contactsAdapter;
		if (adapter == null || adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		// The rows handle their own taps (ll_content), so the pick comes through this listener.
		adapter.setClickUserListener(new SortPhoneContactsAdapter.ClickUserListener() {
			@Override
			public void clickUser(String name, String number) {
				// Keeps digits only: for example "+86 138-1234" becomes "861381234", and a null
				// number becomes "" so the payment page gets nothing to fill in.
				selectedPhone = number == null ? "" : number.replaceAll("[^0-9]", "");
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		// The adapter is shared through MainActivity, so the listener set just above is the one
		// attached whenever this page shows the list.
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contacts);
		initViews();
	}
}
