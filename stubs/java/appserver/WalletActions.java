/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The BTC rate and the user's bills. */
class WalletActions {

	static final String[] BILL_NAMES = { "", "商品交易", "比特币充值", "转账", "比特币提现", "即时到账",
			"人民币提现", "人民币充值", "匿名支付" };

	private final State state;

	WalletActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("getPriceRate", this::getPriceRate);
		actions.put("getBills", this::getBills);
		actions.put("getBillDetail", this::getBillDetail);
	}

	/** {priceRate}: BTC in CNY from the market feed. */
	Object getPriceRate(AppServer.Req req) {
		Map<String, Object> m = State.ok();
		m.put("priceRate", state.rate());
		return m;
	}

	/** userId, pagesize, index (an item offset) -> {list} newest first; 102 past the end. */
	Object getBills(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		List<State.Bill> page = State.page(state.bills(a.userId),
				State.integer(req.get("index"), 0), State.integer(req.get("pagesize"), 10));
		if (page.isEmpty())
			return State.noMore();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Bill b : page) {
			Map<String, Object> m = AppServer.map();
			m.put("id", b.id);
			m.put("billId", String.valueOf(b.id));
			m.put("billType", b.billType);
			m.put("title", b.title);
			m.put("content", BILL_NAMES[b.billType]);
			m.put("createTime", b.createTime);
			m.put("status", b.status);
			m.put("payType", b.payType);
			m.put("amountType", b.amountType);
			m.put("amount", b.amount);
			m.put("amountCny", b.amountCny);
			m.put("target", b.target);
			m.put("targetId", b.targetId);
			m.put("shopType", b.shopType);
			m.put("remark", b.remark);
			m.put("offline", b.offline);
			m.put("username", b.username);
			m.put("realname", b.realname);
			m.put("confirmNum", b.confirmNum);
			list.add(m);
		}
		Map<String, Object> m = State.ok();
		m.put("list", list);
		return m;
	}

	/** userId, billType, billId -> the bill's detail (UserAccount fields). */
	Object getBillDetail(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		State.Bill b = null;
		for (State.Bill x : state.bills(a.userId))
			if (String.valueOf(x.id).equals(req.get("billId")))
				b = x;
		if (b == null)
			return State.fail(404, "账单不存在");
		boolean in = incoming(a, b);
		Map<String, Object> m = State.ok();
		m.put("billType", String.valueOf(b.billType));
		m.put("billName", BILL_NAMES[b.billType]);
		m.put("title", b.title);
		m.put("createTime", b.createTime);
		m.put("status", statusText(b, in));
		m.put("target", b.target);
		m.put("shopType", b.shopType);
		m.put("pname", b.pname);
		m.put("serialNumber", b.serialNumber);
		m.put("payType", b.payType);
		m.put("amount", b.billType == 6 || b.billType == 7 ? b.amount : (in ? "+" : "-") + b.amount);
		m.put("address", b.address);
		m.put("txId", b.txId);
		m.put("rmbAmount", b.rmbAmount);
		m.put("remark", b.remark);
		m.put("realName", b.realName);
		m.put("userName", b.userName);
		m.put("bankNo", b.bankNo);
		return m;
	}

	/** Money in for this user (the list screen's own rules per bill type). */
	static boolean incoming(State.Account a, State.Bill b) {
		switch (b.billType) {
		case 2:
		case 7:
			return true;
		case 1:
		case 5:
			return a.userName.equals(b.target);
		case 3:
		case 8:
			return a.userId.equals(b.targetId);
		default:
			return false;
		}
	}

	static String statusText(State.Bill b, boolean in) {
		String[] texts;
		switch (b.billType) {
		case 2:
			texts = new String[] { "待充值", "已充值", "等待确认" };
			break;
		case 4:
			texts = new String[] { "待处理", "已处理", "待处理" };
			break;
		case 6:
			texts = new String[] { "处理中", "已汇款", "提现失败" };
			break;
		case 7:
			texts = new String[] { "尚未付款", "未到账", "已到账" };
			break;
		case 3:
		case 8:
			return "已完成";
		default:
			texts = new String[] { "待支付", "已完成", in ? "买家已支付" : "我已支付", "交易取消" };
		}
		return b.status >= 0 && b.status < texts.length ? texts[b.status] : "";
	}
}
