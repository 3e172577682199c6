/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;

/**
 * The appserver's state, shared by the action classes: seeded from appserver-data.json, then
 * changed by the actions. Callers hold its lock (AppServer runs every action synchronized on it).
 */
class State {

	static class Data {
		String welcomeTime;
		Version version;
		BigDecimal usdRate, convertMin, convertMax;
		List<Account> accounts;
		List<Bill> bills;
		List<Order> orders;
		List<Market> markets;
		List<Item> news;
		List<Item> videos;
		List<Post> posts;
	}

	static class Version {
		String upgradeversion;
		int force;
		String content;
	}

	static class Account {
		String userId, userName, mobile = "", email = "", activ = "0", openId;
		/** MD5 as the app sends it; null when not set. */
		String passwd, trapasswd;
		String realName = "", realnameAuth = "0", identity, address;
		int googleAuth, openLimit, amountLimit;
		String btcAddress;
		BigDecimal amountBTC = BigDecimal.ZERO, frozenBTC = BigDecimal.ZERO;
		BigDecimal amountCNY = BigDecimal.ZERO, frozenCNY = BigDecimal.ZERO;
		byte[] iconBytes;
		int iconVersion;
	}

	/** One bill line of one user (a payment between users gives one Bill on each side). */
	static class Bill {
		String userId;
		long id;
		int billType, status;
		String title, createTime, payType, amountType, amount, amountCny, rmbAmount, target,
				targetId, shopType, remark, offline, username, realname, realName, userName,
				confirmNum, pname, serialNumber, address, txId, bankNo;
	}

	static class Order {
		String userId, id;
		int type, status;
		String amount, rate, rmbAmount, createTime, partAmount, partRmbAmount;
	}

	static class Market {
		String source;
		BigDecimal last, spread, high, low, vol;
	}

	/** A news or video item. */
	static class Item {
		String id, title, summary, source, createTime, simpleTime, text;
		List<String> body;
	}

	static class Post {
		String id, username, content, from, retweet, createTime, icon;
	}

	final Data data;
	/** http://127.0.0.1:port/ */
	String root = "";
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, String> googleCodes = new HashMap<String, String>();
	private final Random codes = new Random(20150301);
	private final Random walk = new Random(7);
	private long nextBillId;
	private int nextOrderId, nextUserId;

	State() {
		InputStream in = State.class.getResourceAsStream("/appserver-data.json");
		if (in == null)
			throw new IllegalStateException("appserver-data.json not on the class path");
		data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		for (Bill b : data.bills)
			nextBillId = Math.max(nextBillId, b.id);
		for (Order o : data.orders)
			nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.id));
		for (Account a : data.accounts)
			nextUserId = Math.max(nextUserId, Integer.parseInt(a.userId));
	}

	// ---- accounts ----

	Account account(String userId) {
		for (Account a : data.accounts)
			if (a.userId.equals(userId))
				return a;
		return null;
	}

	/** The account signing in as this user name, mobile or email. */
	Account accountByLogin(String name) {
		if (name.isEmpty())
			return null;
		for (Account a : data.accounts)
			if (name.equals(a.userName) || name.equals(a.mobile) || name.equalsIgnoreCase(a.email))
				return a;
		return null;
	}

	/** The account owning a pay target: wallet address, mobile, email or user name. */
	Account accountByTarget(String target) {
		if (target.isEmpty())
			return null;
		for (Account a : data.accounts)
			if (target.equals(a.btcAddress))
				return a;
		return accountByLogin(target);
	}

	Account accountByMobile(String mobile) {
		if (mobile.isEmpty())
			return null;
		for (Account a : data.accounts)
			if (mobile.equals(a.mobile))
				return a;
		return null;
	}

	Account newAccount(String userName) {
		Account a = new Account();
		a.userId = String.valueOf(++nextUserId);
		a.userName = userName;
		a.btcAddress = newAddress("wallet-" + a.userId);
		data.accounts.add(a);
		return a;
	}

	/** The user as login and getMain reply it. */
	Map<String, Object> userReply(Account a) {
		Map<String, Object> m = ok();
		m.put("userId", a.userId);
		m.put("userName", a.userName);
		m.put("realName", a.realName);
		m.put("btcAddress", a.btcAddress);
		m.put("amountBTC", a.amountBTC);
		m.put("amountCNY", a.amountCNY);
		m.put("frozenBTC", a.frozenBTC);
		m.put("icon", icon(a));
		m.put("hasTransPwd", a.trapasswd == null ? "0" : "1");
		return m;
	}

	String icon(Account a) {
		if (a.iconVersion == 0)
			return root + "img/head-default.png";
		return root + "img/head-" + a.userId + "-" + a.iconVersion + ".png";
	}

	/** A wallet address the pay screen accepts (34 characters, base58, starting with 1). */
	static String newAddress(String seed) {
		String b58 = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			// Unlike a real Bitcoin address, this one encodes no version byte and no Base58Check
			// checksum. Each of the 33 characters after the leading 1 is a digest byte taken mod
			// 58, so a wallet that verifies the checksum would reject it.
			StringBuilder s = new StringBuilder("1");
			for (int i = 0; i < 33; i++)
				s.append(b58.charAt((h[i % h.length] & 0xff) % 58));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- codes ----

	String sendSms(String mobile) {
		// Unlike a real SMS service, nothing is sent. The code only goes into smsCodes and to
		// standard output, and it stays valid until it is removed or replaced. The fixed seed of
		// codes gives the same sequence of codes on every run.
		String code = String.format("%06d", codes.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("[appserver] SMS to " + mobile + ": 【比特汇】您的短信验证码是： " + code
				+ "，10分钟内有效，请勿泄露。");
		return code;
	}

	String googleCode(String userId) {
		String code = googleCodes.get(userId);
		return code != null ? code : newGoogleCode(userId);
	}

	String newGoogleCode(String userId) {
		// Google Authenticator codes are time-based one-time passwords that the user's device
		// computes from a shared secret. Here the server instead draws a random code, keeps it per
		// user in googleCodes and prints it.
		String code = String.format("%06d", codes.nextInt(1000000));
		googleCodes.put(userId, code);
		System.out.println("[appserver] Google code of user " + userId + ": 【比特汇】您的短信验证码是： "
				+ code + "（Google验证）");
		return code;
	}

	// ---- bills and orders ----

	Bill newBill(String userId, int billType) {
		Bill b = new Bill();
		b.userId = userId;
		b.id = ++nextBillId;
		b.billType = billType;
		b.createTime = now();
		data.bills.add(b);
		return b;
	}

	/** The user's bills, newest first. */
	List<Bill> bills(String userId) {
		List<Bill> list = new ArrayList<Bill>();
		for (Bill b : data.bills)
			if (b.userId.equals(userId))
				list.add(b);
		Collections.sort(list, (x, y) -> {
			int c = y.createTime.compareTo(x.createTime);
			return c != 0 ? c : Long.compare(y.id, x.id);
		});
		return list;
	}

	String newOrderId() {
		return String.valueOf(++nextOrderId);
	}

	/** The user's convert orders, newest first. */
	List<Order> orders(String userId) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : data.orders)
			if (o.userId.equals(userId))
				list.add(o);
		Collections.sort(list, (x, y) -> {
			int c = y.createTime.compareTo(x.createTime);
			return c != 0 ? c : Integer.compare(Integer.parseInt(y.id), Integer.parseInt(x.id));
		});
		return list;
	}

	// ---- markets ----

	/** BTC in CNY: the first market's last price. */
	BigDecimal rate() {
		return data.markets.get(0).last;
	}

	/** Every market's last moves a little (up or down, never still): a refresh shows changes. */
	void moveMarkets() {
		// The walk uses a fixed seed, so every run replays the same price moves, each a step of
		// 0.50 to 7.99. No live market is read.
		for (Market m : data.markets) {
			int cents = 50 + walk.nextInt(750);
			BigDecimal step = BigDecimal.valueOf(walk.nextBoolean() ? cents : -cents, 2);
			setLast(m, m.last.add(step));
			m.vol = m.vol.add(BigDecimal.valueOf(walk.nextInt(5000), 2));
		}
	}

	void setMarketPrice(String source, double last) {
		for (Market m : data.markets)
			if (m.source.equals(source))
				setLast(m, BigDecimal.valueOf(last).setScale(2, RoundingMode.HALF_UP));
	}

	private static void setLast(Market m, BigDecimal last) {
		m.last = last;
		if (last.compareTo(m.high) > 0)
			m.high = last;
		if (last.compareTo(m.low) < 0)
			m.low = last;
	}

	// ---- replies and values ----

	static Map<String, Object> ok() {
		Map<String, Object> m = AppServer.map();
		m.put("returnCode", 0);
		return m;
	}

	static Map<String, Object> ok(String msg) {
		Map<String, Object> m = ok();
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> m = AppServer.map();
		m.put("returnCode", code);
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> unknownUser() {
		return fail(888, "用户信息已失效，请重新登录");
	}

	static Map<String, Object> noMore() {
		return fail(102, "没有更多数据了");
	}

	static Map<String, Object> badParam() {
		return fail(400, "参数错误");
	}

	/** A number, or null when the text is not one. */
	static BigDecimal number(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	static int integer(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	/** "1.50000000" -> "1.5", "2.00" -> "2". */
	static String plain(BigDecimal n) {
		if (n.signum() == 0)
			return "0";
		return n.stripTrailingZeros().toPlainString();
	}

	static String money(BigDecimal n) {
		return n.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Items index .. index+size-1 of a list (index is an item offset, as the screens send). */
	static <T> List<T> page(List<T> all, int index, int size) {
		if (index < 0)
			index = 0;
		if (size <= 0)
			size = 10;
		if (index >= all.size())
			return new ArrayList<T>();
		return new ArrayList<T>(all.subList(index, Math.min(all.size(), index + size)));
	}
}
