/*
 * Turns Account bill records into rows of item_account_list, choosing a sign, a unit label, an
 * icon and a status text for each bill type. The constructor takes the logged-in user's name and
 * id from DataHelper. setContentView compares them with each record's target or targetId to decide
 * whether the amount gets "+" or "-". getView reuses rows through a ListViewHolder kept in the
 * view tag. The list is a shallow copy made by setList or refreshAdapter, so changes to the
 * caller's list appear only after refreshAdapter.
 */
package com.tellarix.app.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.entity.UserAccountList.Account;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.Tools;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Account> list;
	private Context mContext = null;
	private DataHelper mDataHelper;
	private User user;
	private String userName;
	private String userId;

	public AccountAdapter(Context context, ArrayList<Account> list) {
		this.mContext = context;
		mDataHelper = DataHelper.getInstance(mContext);
		// The login user is used at once, so one must exist when the adapter is built.
		user = mDataHelper.getLoginUser();
		userName = user.getUserName();
		userId = user.getUserId();
		setList(list);
		if (inflater == null) {
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}

	/**
	 * Keeps the row's child views so that recycled rows skip findViewById.
	 */
	static final class ListViewHolder {
		ImageView ivDefault;
		TextView tvUserName;

		TextView tvTransferType;
		TextView tvTransferDate;
		TextView tvTransferAmount;
		TextView tvTransferState;
		TextView tv_list_btc_icon;

	}

	private ListViewHolder getListViewHolder(View view) {
		ListViewHolder holder = new ListViewHolder();
		holder.ivDefault = (ImageView) view.findViewById(R.id.transfer_pic);
		holder.tvUserName = (TextView) view.findViewById(R.id.transfer_username);
		holder.tvTransferType = (TextView) view
				.findViewById(R.id.transfer_type);
		holder.tvTransferDate = (TextView) view
				.findViewById(R.id.transfer_date);
		holder.tvTransferAmount = (TextView) view
				.findViewById(R.id.transfer_amount);
		holder.tvTransferState = (TextView) view
				.findViewById(R.id.transfer_state);
		holder.tv_list_btc_icon = (TextView) view.findViewById(R.id.amount_list_btcicon);
		return holder;
	}

	/**
	 * Every record first gets its raw title, content, time and amount; the billType branch then
	 * rewrites the amount with a sign, may replace the content text, and sets the icon, the unit
	 * label and the status.
	 */
	private void setContentView(ListViewHolder holder, int position) {

		if (list != null && list.size() > 0) {
			Account account = list.get(position);
			String title = "";
			String content = "";
			String time = "";
			String amount = "";
			int status = 0;
			int billType = 0;

			title = account.getTitle();
			content = account.getContent();
			time = account.getCreateTime();
			amount = account.getAmount();
			status = account.getStatus();

			holder.tvUserName.setText(title);
			holder.tvTransferType.setText(content);
			holder.tvTransferDate.setText(time);
			holder.tvTransferAmount.setText(amount + "");

			billType = account.getBillType();

			// Cases 1 and 5 decide direction by comparing the user name with target, while cases 3
			// and 8 compare the user id with targetId.
			switch (billType) {
			case 1:// 转帐帐单
				// 分两种情况 1 自己账单 2 别人转账
				if (userName.equals(account.getTarget())) {
					String payType = account.getPayType();
					if ("0".equals(payType)) {
						amount = getBtcOrMBtcAmount(amount, holder);
						holder.tvTransferAmount.setText("+"
								+ amount);
					} else {
						holder.tv_list_btc_icon.setText("CNY");
						holder.tvTransferAmount.setText("+"
								+ amount);
					}
					holder.ivDefault
							.setImageResource(R.drawable.ic_people);
					switch (status) {
					case 0:
						holder.tvTransferState.setText("待买家支付");
						break;
					case 1:
						holder.tvTransferState.setText("已完成");
						break;
					case 2:
						holder.tvTransferState.setText("买家已支付");
						break;
					case 3:
						holder.tvTransferState.setText("交易取消");
						break;
					case 4:
						holder.tvTransferState.setText("买家申请退款中");
						break;
					case 5:
						holder.tvTransferState.setText("我已退款");
						break;
					case 6:
						holder.tvTransferState.setText("争议中");
						break;
					case 7:
						holder.tvTransferState.setText("我已发货");
						break;
					default:
						break;
					}
					
				} else {// 买家账单

					String payType = account.getPayType();
					if ("0".equals(payType)) {
						amount = getBtcOrMBtcAmount(amount, holder);
						holder.tvTransferAmount.setText("-"
								+ amount);
					} else {
						holder.tv_list_btc_icon.setText("CNY");
						holder.tvTransferAmount.setText("-"
								+ amount);
					}
					
					// Only shopType "1" or "0" sets an icon here; any other value sets none.
					if(account.getShopType().equals("1")){
						holder.ivDefault
						.setImageResource(R.drawable.ic_shanghu);
					}
					
					if(account.getShopType().equals("0")){
						holder.ivDefault
						.setImageResource(R.drawable.ic_shanghu2);
					}
					
					switch (status) {
					case 0:
						holder.tvTransferState.setText("待我支付");
						break;
					case 1:
						holder.tvTransferState.setText("已完成");
						break;
					case 2:
						holder.tvTransferState.setText("我已支付");
						break;
					case 3:
						holder.tvTransferState.setText("交易取消");
						break;
					case 4:
						holder.tvTransferState.setText("退款中");
						break;
					case 5:
						holder.tvTransferState.setText("卖家已退款");
						break;
					case 6:
						holder.tvTransferState.setText("争议中");
						break;
					case 7:
						holder.tvTransferState.setText("卖家已发货");
						break;
					default:
						break;
					}
				}

				break;
			case 2:// 充值帐单
				amount = getBtcOrMBtcAmount(amount, holder);
				holder.tvTransferAmount.setText("+" + amount);
				holder.ivDefault
						.setImageResource(R.drawable.ic_coin);
				switch (status) {
				case 0:
					holder.tvTransferState.setText("待充值");
					break;
				case 1:
					holder.tvTransferState.setText("已充值");
					break;
				case 2:
					holder.tvTransferState.setText("等待确认");
					break;
				default:
					break;
				}

				break;
			case 3:// 转入和转出
				// offline "0" shows a BTC or mBTC amount and "1" shows getAmountCny in CNY; any
				// other value leaves the unsigned raw amount written earlier.
				if (userId.equals(account.getTargetId())) {
					holder.tvTransferType.setText("转帐到示例平台");
					String offline = account.getOffline();
					if ("0".equals(offline)) {
						amount = getBtcOrMBtcAmount(amount, holder);
						holder.tvTransferAmount.setText("+"
								+ amount);
					}else if("1".equals(offline)){
						holder.tv_list_btc_icon.setText("CNY");
						holder.tvTransferAmount.setText("+"
								+ account.getAmountCny());
					}
				} else {
					holder.tvTransferType.setText("转帐到示例平台");
					amount = getBtcOrMBtcAmount(amount, holder);
					holder.tvTransferAmount
							.setText("-" + amount);
				}
				holder.ivDefault.setImageResource(R.drawable.ic_people);
				holder.tvTransferState.setText("已完成");
				break;
			case 4:// 提币
				amount = getBtcOrMBtcAmount(amount, holder);
				holder.tvTransferAmount.setText("-" + amount);
				holder.ivDefault.setImageResource(R.drawable.ic_coin);
				switch (status) {
				case 0:
					holder.tvTransferState.setText("待处理");
					break;
				case 1:
					holder.tvTransferState.setText("已处理");
					break;
				case 2:
					holder.tvTransferState.setText("待处理");
					break;
				default:
					break;
				}
				break;
			case 5:// 及时到账 及时付款
				if (userName.equals(account.getTarget())) {
					amount = getBtcOrMBtcAmount(amount, holder);
					holder.tvTransferAmount.setText("+"
							+ amount);
					holder.ivDefault.setImageResource(R.drawable.ic_people);
				} else {
					amount = getBtcOrMBtcAmount(amount, holder);
					holder.tvTransferAmount.setText("-"
							+ amount);
					holder.ivDefault
					.setImageResource(R.drawable.ic_instant);
				}
				
				// Status 2 and 8 show the same text.
				switch (status) {
				case 0:
					holder.tvTransferState.setText("待支付");
					break;
				case 1:
					holder.tvTransferState.setText("已完成");
					break;
				case 2:
					holder.tvTransferState.setText("已支付");
					break;
				case 3:
					holder.tvTransferState.setText("交易取消");
					break;
				case 8:
					holder.tvTransferState.setText("已支付");
					break;
				default:
					break;
				}
				break;
			case 6:
				// Cases 6 and 7 always use the CNY label and the raw amount, with "-" for 6 and
				// "+" for 7.
				holder.tv_list_btc_icon.setText("CNY");
				holder.tvTransferAmount.setText("-" + amount);
				holder.ivDefault.setImageResource(R.drawable.ic_cny);
				switch (status) {
				case 0:
					holder.tvTransferState.setText("处理中");
					break;
				case 1:
					holder.tvTransferState.setText("已汇款");
					break;
				case 2:
					holder.tvTransferState.setText("提现失败");
					break;
				default:
					break;
				}
				break;
			case 7:
				holder.tv_list_btc_icon.setText("CNY");
				holder.tvTransferAmount.setText("+" + amount);
				holder.ivDefault.setImageResource(R.drawable.ic_cny);
				switch (status) {// 0：尚未付款，1：未到账，2：已到账
				case 0:
					holder.tvTransferState.setText("尚未付款");
					break;
				case 1:
					holder.tvTransferState.setText("未到账");
					break;
				case 2:
					holder.tvTransferState.setText("已到账");
					break;
				default:
					break;
				}
				break;
			case 8:// 匿名支付
				if (userId.equals(account.getTargetId())) {
					holder.tvTransferType.setText("匿名支付");
					amount = getBtcOrMBtcAmount(amount, holder);
					holder.tvTransferAmount.setText("+"+ amount);
				} else {
					holder.tvTransferType.setText("匿名支付");
					amount = getBtcOrMBtcAmount(amount, holder);
					holder.tvTransferAmount.setText("-"+ amount);
				}
				holder.ivDefault
						.setImageResource(R.drawable.ic_people);
				holder.tvTransferState.setText("已完成");
				break;

			}
		}
	}

	/**
	 * The copy is shallow: the adapter gets its own ArrayList but shares the Account objects; null
	 * becomes an empty list, so list is never null after construction.
	 */
	private void setList(ArrayList<Account> list) {
		if (list != null) {
			this.list = (ArrayList<Account>) list.clone();
		} else {
			this.list = new ArrayList<Account>();
		}
	}
	
	/**
	 * 用于账户界面单位转换 BTC mBTC
	 */
	public String getBtcOrMBtcAmount(String str,ListViewHolder holder){
		// A null or non-numeric string throws NumberFormatException. Example: "0.005" is below
		// 0.01, so 5.0 goes through formatEightDecimals and trimTrailingZeros with the label mBTC;
		// "0.5" is returned unchanged with BTC. Negative values are below 0.01 as well and become
		// mBTC.
		double amount = Double.parseDouble(str);
		if(amount < 0.01){//小于0.01，则单位改为mBTC
			holder.tv_list_btc_icon.setText("mBTC");
			return Tools.trimTrailingZeros(Tools.formatEightDecimals(amount*1000.0));
		}else{//不小于0.01则单位为BTC
			holder.tv_list_btc_icon.setText("BTC");
			return str;
		}
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Account getItem(int position) {
		if (list != null) {
			// A position outside the list throws IndexOutOfBoundsException from ArrayList.
			return list.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListViewHolder holder;

		// A new row is inflated and tagged with its holder only when there is no view to reuse;
		// otherwise the stored holder is refilled.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_account_list, null);
			holder = getListViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ListViewHolder) convertView.getTag();
		}
		setContentView(holder, position);
		return convertView;
	}

	public void refreshAdapter(ArrayList<Account> list) {
		// A null argument keeps the current list but still notifies the view.
		if (list != null) {
			this.list = (ArrayList<Account>) list.clone();
		}
		notifyDataSetChanged();
	}

}
