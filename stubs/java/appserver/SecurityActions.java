/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.math.BigDecimal;
import java.util.Map;

/** Security centre: mobile, passwords, real name, small-payment settings. */
class SecurityActions {

	private final State state;

	SecurityActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("getSecurityInfo", this::getSecurityInfo);
		actions.put("validateMobile", this::validateMobile);
		actions.put("bindMobile", this::bindMobile);
		actions.put("setTranPassword", this::setTranPassword);
		actions.put("modifyPassword", this::modifyPassword);
		actions.put("setRealName", this::setRealName);
		actions.put("getPayLimit", this::getPayLimit);
		actions.put("setPayLimit", this::setPayLimit);
	}

	/**
	 * userId -> {mobile, email, activ, realName, realnameAuth, googleAuth, hasTransPwd,
	 * isSetLoginPassword}.
	 */
	Object getSecurityInfo(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		Map<String, Object> m = State.ok();
		m.put("mobile", a.mobile);
		m.put("email", a.email);
		m.put("activ", a.activ);
		m.put("realName", a.realName);
		m.put("realnameAuth", a.realnameAuth);
		m.put("googleAuth", a.googleAuth);
		m.put("hasTransPwd", a.trapasswd == null ? "0" : "1");
		m.put("isSetLoginPassword", a.passwd == null ? 0 : 1);
		return m;
	}

	/** mobile -> 0 when no account has it. */
	Object validateMobile(AppServer.Req req) {
		String mobile = req.get("mobile");
		if (mobile.isEmpty())
			return State.badParam();
		if (state.accountByMobile(mobile) != null)
			return State.fail(303, "该手机号已被绑定");
		return State.ok("手机号可以绑定");
	}

	/** userId, mobile, msgCode -> the mobile bound when the code matches. */
	Object bindMobile(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		String mobile = req.get("mobile");
		String code = state.smsCodes.get(mobile);
		if (code == null || !code.equals(req.get("msgCode")))
			return State.fail(302, "验证码错误");
		State.Account owner = state.accountByMobile(mobile);
		if (owner != null && owner != a)
			return State.fail(303, "该手机号已被绑定");
		a.mobile = mobile;
		state.smsCodes.remove(mobile);
		return State.ok("绑定成功");
	}

	/** userId, trapasswd, oldTrapasswd -> set when none, else changed when the old one matches. */
	Object setTranPassword(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		String password = req.get("trapasswd");
		if (password.isEmpty())
			return State.badParam();
		if (a.trapasswd != null && !a.trapasswd.equalsIgnoreCase(req.get("oldTrapasswd")))
			return State.fail(207, "原交易密码错误");
		boolean set = a.trapasswd == null;
		a.trapasswd = password;
		return State.ok(set ? "交易密码设置成功" : "交易密码修改成功");
	}

	/** userId, oldPw, newPw -> the same rule for the login password. */
	Object modifyPassword(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		String password = req.get("newPw");
		if (password.isEmpty())
			return State.badParam();
		if (a.passwd != null && !a.passwd.equalsIgnoreCase(req.get("oldPw")))
			return State.fail(201, "原登录密码错误");
		boolean set = a.passwd == null;
		a.passwd = password;
		return State.ok(set ? "登录密码设置成功" : "登录密码修改成功");
	}

	/** userId, realName, identity, address -> recorded, under review ("2"). */
	Object setRealName(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		if (req.get("realName").isEmpty() || req.get("identity").isEmpty())
			return State.badParam();
		a.realName = req.get("realName");
		a.identity = req.get("identity");
		a.address = req.get("address");
		a.realnameAuth = "2";
		return State.ok("实名信息已提交，请等待审核");
	}

	/** userId -> {openLimit, amountLimit}. */
	Object getPayLimit(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		Map<String, Object> m = State.ok();
		m.put("openLimit", a.openLimit);
		m.put("amountLimit", a.amountLimit);
		return m;
	}

	/** userId, openLimit (1 on, 0 off), amountLimit (CNY) -> kept. */
	Object setPayLimit(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		int open = State.integer(req.get("openLimit"), -1);
		BigDecimal amount = State.number(req.get("amountLimit"));
		int limit = amount == null ? a.amountLimit : amount.intValue();
		if (open != 0 && open != 1 || limit < 0)
			return State.badParam();
		a.openLimit = open;
		a.amountLimit = limit;
		Map<String, Object> m = State.ok("设置成功");
		m.put("openLimit", a.openLimit);
		m.put("amountLimit", a.amountLimit);
		return m;
	}
}
