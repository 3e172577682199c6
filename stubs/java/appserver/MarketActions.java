/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Market prices and small converts between BTC and CNY. */
class MarketActions {

	private final State state;

	MarketActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("getPriceList", this::getPriceList);
		actions.put("getConvertInfo", this::getConvertInfo);
		actions.put("convert", this::convert);
		actions.put("getConvertList", this::getConvertList);
		actions.put("repealConvert", this::repealConvert);
	}

	/** {list:[Price]}: every read moves each market's last a little. */
	Object getPriceList(AppServer.Req req) {
		state.moveMarkets();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Market p : state.data.markets) {
			BigDecimal half = p.spread.divide(BigDecimal.valueOf(2));
			Map<String, Object> m = AppServer.map();
			m.put("source", p.source);
			m.put("last", State.money(p.last));
			m.put("buy", State.money(p.last.subtract(half)));
			m.put("sell", State.money(p.last.add(half)));
			m.put("high", State.money(p.high));
			m.put("low", State.money(p.low));
			m.put("vol", State.money(p.vol));
			m.put("dollar", State.money(p.last.divide(state.data.usdRate, 2, RoundingMode.HALF_UP)));
			list.add(m);
		}
		Map<String, Object> m = State.ok();
		m.put("list", list);
		return m;
	}

	/** userId -> {rate, min, max, amountBTC, amountCNY}; min and max are BTC. */
	Object getConvertInfo(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		Map<String, Object> m = State.ok();
		m.put("rate", state.rate());
		m.put("min", state.data.convertMin);
		m.put("max", state.data.convertMax);
		m.put("amountBTC", a.amountBTC);
		m.put("amountCNY", a.amountCNY);
		return m;
	}

	/**
	 * userId, type (1 buy, 0 sell), amount (BTC), rate (CNY per BTC) -> filled at once at the
	 * market (status 1) when the rate meets it (a buy at or above it, a sell at or below it), else
	 * pending at its rate (status 0) with the funds frozen.
	 */
	Object convert(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		int type = State.integer(req.get("type"), -1);
		BigDecimal amount = State.number(req.get("amount"));
		BigDecimal rate = State.number(req.get("rate"));
		if (type != 0 && type != 1 || amount == null || rate == null || rate.signum() <= 0)
			return State.badParam();
		if (amount.compareTo(state.data.convertMin) < 0 || amount.compareTo(state.data.convertMax) > 0)
			return State.fail(401, "兑换数量须在" + State.plain(state.data.convertMin) + "到"
					+ State.plain(state.data.convertMax) + "BTC之间");
		BigDecimal market = state.rate();
		boolean filled = type == 1 ? rate.compareTo(market) >= 0 : rate.compareTo(market) <= 0;
		// a filled order trades at the market; a pending one keeps its own rate
		if (filled)
			rate = market;
		BigDecimal rmb = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
		if (type == 1) {
			if (rmb.compareTo(a.amountCNY) > 0)
				return State.fail(304, "人民币余额不足");
			a.amountCNY = a.amountCNY.subtract(rmb);
			if (filled)
				a.amountBTC = a.amountBTC.add(amount);
			else
				a.frozenCNY = a.frozenCNY.add(rmb);
		} else {
			if (amount.compareTo(a.amountBTC) > 0)
				return State.fail(304, "比特币余额不足");
			a.amountBTC = a.amountBTC.subtract(amount);
			if (filled)
				a.amountCNY = a.amountCNY.add(rmb);
			else
				a.frozenBTC = a.frozenBTC.add(amount);
		}
		State.Order o = new State.Order();
		o.userId = a.userId;
		o.id = state.newOrderId();
		o.type = type;
		o.amount = State.plain(amount);
		o.rate = State.money(rate);
		o.rmbAmount = State.money(rmb);
		o.createTime = State.now();
		o.status = filled ? 1 : 0;
		state.data.orders.add(o);
		Map<String, Object> m = State.ok(filled ? "兑换成功" : "委托已提交，等待成交");
		m.put("id", o.id);
		m.put("status", o.status);
		m.put("amountBTC", a.amountBTC);
		m.put("amountCNY", a.amountCNY);
		return m;
	}

	/** userId, pagesize, index -> {list:[ConvertList]} newest first; 102 past the end. */
	Object getConvertList(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		List<State.Order> page = State.page(state.orders(a.userId),
				State.integer(req.get("index"), 0), State.integer(req.get("pagesize"), 10));
		if (page.isEmpty())
			return State.noMore();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Order o : page) {
			Map<String, Object> m = AppServer.map();
			m.put("id", o.id);
			m.put("type", o.type);
			m.put("amount", o.amount);
			m.put("rate", o.rate);
			m.put("rmbAmount", o.rmbAmount);
			m.put("createTime", o.createTime);
			m.put("status", o.status);
			m.put("partAmount", o.partAmount);
			m.put("partRmbAmount", o.partRmbAmount);
			list.add(m);
		}
		Map<String, Object> m = State.ok();
		m.put("list", list);
		return m;
	}

	/** userId, id -> a pending order cancelled (status 3), its frozen funds released. */
	Object repealConvert(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		for (State.Order o : state.data.orders) {
			if (!o.userId.equals(a.userId) || !o.id.equals(req.get("id")))
				continue;
			if (o.status != 0)
				return State.fail(402, "该委托已成交或已撤销");
			if (o.type == 1) {
				BigDecimal rmb = new BigDecimal(o.rmbAmount);
				a.frozenCNY = a.frozenCNY.subtract(rmb);
				a.amountCNY = a.amountCNY.add(rmb);
			} else {
				BigDecimal amount = new BigDecimal(o.amount);
				a.frozenBTC = a.frozenBTC.subtract(amount);
				a.amountBTC = a.amountBTC.add(amount);
			}
			o.status = 3;
			Map<String, Object> m = State.ok("撤销成功");
			m.put("amountBTC", a.amountBTC);
			m.put("amountCNY", a.amountCNY);
			return m;
		}
		return State.fail(402, "委托不存在");
	}
}
