/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Paying BTC to an address, mobile, email or user name. */
class PayActions {

	private final State state;

	PayActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("getPayInfo", this::getPayInfo);
		actions.put("checkPayLimitStatus", this::checkPayLimitStatus);
		actions.put("getMsgCode", this::getMsgCode);
		actions.put("btcPay", this::btcPay);
		actions.put("getHistoryContacts", this::getHistoryContacts);
	}

	/** userId -> {priceRate, mobile, amount (spendable BTC)}. */
	Object getPayInfo(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		Map<String, Object> m = State.ok();
		m.put("priceRate", state.rate());
		m.put("mobile", a.mobile);
		m.put("amount", State.plain(a.amountBTC));
		return m;
	}

	/**
	 * userId, rmbAmount, target -> {realName, anonymous, flag}: anonymous 1 when no account owns
	 * the target; flag 2 small payment, 1 Google code, 0 SMS code.
	 */
	Object checkPayLimitStatus(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		BigDecimal rmb = State.number(req.get("rmbAmount"));
		if (rmb == null || req.get("target").isEmpty())
			return State.badParam();
		State.Account to = state.accountByTarget(req.get("target"));
		if (to == a)
			return State.fail(305, "不能向自己付款");
		Map<String, Object> m = State.ok();
		m.put("realName", to == null ? "" : to.realName);
		m.put("anonymous", to == null ? 1 : 0);
		int flag;
		if (smallPay(a, rmb))
			flag = 2;
		else if (a.googleAuth == 1) {
			flag = 1;
			state.newGoogleCode(a.userId);
		} else
			flag = 0;
		m.put("flag", flag);
		return m;
	}

	static boolean smallPay(State.Account a, BigDecimal rmb) {
		return a.openLimit == 1 && rmb.compareTo(BigDecimal.valueOf(a.amountLimit)) <= 0;
	}

	/** userId, mobile -> a code sent to that mobile. */
	Object getMsgCode(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		String mobile = req.get("mobile");
		if (mobile.isEmpty())
			return State.fail(303, "请先绑定手机");
		state.sendSms(mobile);
		return State.ok("验证码已发送");
	}

	/**
	 * userId, trapasswd, receiver, amount, remark, msgCode, rmbAmount, rate, flag, anonymous:
	 * checks the trade password (207), the code (flag 0 SMS, 1 Google; 2 small payment) and the
	 * balance, moves the amount and records a bill on each side.
	 */
	Object btcPay(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		BigDecimal amount = State.number(req.get("amount"));
		BigDecimal rmb = State.number(req.get("rmbAmount"));
		if (rmb == null)
			rmb = amount == null ? BigDecimal.ZERO : amount.multiply(state.rate());
		String receiver = req.get("receiver");
		if (amount == null || amount.signum() <= 0 || receiver.isEmpty())
			return State.fail(305, "金额错误");
		int flag = State.integer(req.get("flag"), 0);
		if (flag == 2) {
			if (!smallPay(a, rmb))
				return State.fail(306, "超出小额免密支付限额");
		} else {
			if (a.trapasswd == null)
				return State.fail(208, "您还未设置交易密码");
			if (!a.trapasswd.equalsIgnoreCase(req.get("trapasswd")))
				return State.fail(207, "交易密码错误");
			String code = flag == 1 ? state.googleCodes.get(a.userId) : state.smsCodes.get(a.mobile);
			if (code == null || !code.equals(req.get("msgCode")))
				return State.fail(302, flag == 1 ? "Google验证码错误" : "短信验证码错误");
		}
		if (amount.compareTo(a.amountBTC) > 0)
			return State.fail(304, "余额不足");
		State.Account to = state.accountByTarget(receiver);
		if (to == a)
			return State.fail(305, "不能向自己付款");

		if (flag == 1)
			state.googleCodes.remove(a.userId);
		else if (flag == 0)
			state.smsCodes.remove(a.mobile);
		a.amountBTC = a.amountBTC.subtract(amount);
		String amountText = State.plain(amount);
		String rmbText = State.money(rmb);
		String remark = req.get("remark");
		// A real wallet backend would make a Bitcoin transaction for a target that no account
		// owns. Here the balance is only reduced and a type 8 bill is recorded.
		if (to == null) {
			State.Bill b = state.newBill(a.userId, 8);
			b.serialNumber = serial(b);
			fill(b, amountText, rmbText, remark, receiver, "");
			b.title = receiver;
			b.realName = "";
			b.userName = receiver;
		} else {
			to.amountBTC = to.amountBTC.add(amount);
			State.Bill out = state.newBill(a.userId, 3);
			out.serialNumber = serial(out);
			fill(out, amountText, rmbText, remark, to.userName, to.userId);
			out.title = name(to);
			out.username = to.userName;
			out.realname = to.realName;
			out.realName = to.realName;
			out.userName = receiver;
			State.Bill in = state.newBill(to.userId, 3);
			in.serialNumber = out.serialNumber;
			fill(in, amountText, rmbText, remark, to.userName, to.userId);
			in.title = name(a);
			in.username = a.userName;
			in.realname = a.realName;
			in.realName = a.realName;
			in.userName = a.userName;
		}
		Map<String, Object> m = State.ok("支付成功");
		m.put("amount", State.plain(a.amountBTC));
		return m;
	}

	private static void fill(State.Bill b, String amount, String rmb, String remark,
			String target, String targetId) {
		b.status = 1;
		b.payType = "0";
		b.offline = "0";
		b.amount = amount;
		b.amountCny = rmb;
		b.rmbAmount = rmb;
		b.remark = remark;
		b.target = target;
		b.targetId = targetId;
	}

	private static String serial(State.Bill b) {
		return "P" + b.createTime.replaceAll("[^0-9]", "") + String.format("%03d", b.id % 1000);
	}

	private static String name(State.Account a) {
		return a.realName == null || a.realName.isEmpty() ? a.userName : a.realName;
	}

	/**
	 * userId -> {list:[{realname, username}]}: the accounts this user paid (from its outgoing
	 * transfer bills), newest first; username is the target as it was paid (address, mobile or
	 * email), so the pay screen takes it back.
	 */
	Object getHistoryContacts(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		List<String> seen = new ArrayList<String>();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Bill b : state.bills(a.userId)) {
			if (b.billType != 3 || a.userId.equals(b.targetId) || seen.contains(b.targetId))
				continue;
			seen.add(b.targetId);
			Map<String, Object> m = AppServer.map();
			m.put("realname", b.realName);
			m.put("username", b.userName);
			list.add(m);
		}
		if (list.isEmpty())
			return State.noMore();
		Map<String, Object> m = State.ok();
		m.put("list", list);
		return m;
	}
}
