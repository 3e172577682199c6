/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sign in, sign up, the user's main data and head icon. */
class AccountActions {

	private final State state;

	AccountActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("login", this::login);
		actions.put("qqLogin", this::qqLogin);
		actions.put("getRegCode", this::getRegCode);
		actions.put("checkCode", this::checkCode);
		actions.put("reg", this::reg);
		actions.put("getMain", this::getMain);
		actions.put("uploadUserHead", this::uploadUserHead);
	}

	/** userName (user name, mobile or email), passwd (MD5) -> the user. */
	Object login(AppServer.Req req) {
		State.Account a = state.accountByLogin(req.get("userName"));
		if (a == null || a.passwd == null || !a.passwd.equalsIgnoreCase(req.get("passwd")))
			return State.fail(101, "用户名或密码错误");
		return state.userReply(a);
	}

	/** openId, nickName -> the QQ user, made at the first sign-in (no passwords). */
	Object qqLogin(AppServer.Req req) {
		String openId = req.get("openId");
		if (openId.isEmpty())
			return State.badParam();
		for (State.Account a : state.data.accounts)
			if (openId.equals(a.openId))
				return state.userReply(a);
		String name = req.get("nickName");
		if (name.isEmpty())
			name = "QQ用户";
		String userName = name;
		for (int i = 2; state.accountByLogin(userName) != null; i++)
			userName = name + i;
		State.Account a = state.newAccount(userName);
		a.openId = openId;
		return state.userReply(a);
	}

	/** mobile -> a code sent, refused for a registered mobile. */
	Object getRegCode(AppServer.Req req) {
		String mobile = req.get("mobile");
		if (mobile.isEmpty())
			return State.badParam();
		if (state.accountByMobile(mobile) != null)
			return State.fail(301, "该手机号已注册");
		state.sendSms(mobile);
		return State.ok("验证码已发送");
	}

	/** mobile, msgCode -> 0 on a match. */
	Object checkCode(AppServer.Req req) {
		String code = state.smsCodes.get(req.get("mobile"));
		if (code == null || !code.equals(req.get("msgCode")))
			return State.fail(302, "验证码错误");
		return State.ok("验证成功");
	}

	/** mobile, passwd, trapasswd -> a new account named by its mobile. */
	Object reg(AppServer.Req req) {
		String mobile = req.get("mobile");
		if (mobile.isEmpty() || req.get("passwd").isEmpty())
			return State.badParam();
		if (state.accountByMobile(mobile) != null || state.accountByLogin(mobile) != null)
			return State.fail(301, "该手机号已注册");
		State.Account a = state.newAccount(mobile);
		a.mobile = mobile;
		a.passwd = req.get("passwd");
		String trapasswd = req.get("trapasswd");
		a.trapasswd = trapasswd.isEmpty() ? null : trapasswd;
		state.smsCodes.remove(mobile);
		Map<String, Object> m = state.userReply(a);
		m.put("msg", "注册成功");
		return m;
	}

	/** userId -> {userId, userName, realName, btcAddress, amountBTC, amountCNY, frozenBTC, icon}. */
	Object getMain(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		return state.userReply(a);
	}

	/** userId + multipart field filedata (up to 200 KB) -> kept as the user's icon. */
	Object uploadUserHead(AppServer.Req req) {
		State.Account a = state.account(req.get("userId"));
		if (a == null)
			return State.unknownUser();
		byte[] file = part(req.body, req.contentType, "filedata");
		if (file == null || file.length == 0)
			return State.fail(401, "上传失败，请重试");
		if (file.length > 200 * 1024)
			return State.fail(402, "头像图片不能大于200KB");
		a.iconBytes = file;
		a.iconVersion++;
		Map<String, Object> m = State.ok("上传成功");
		m.put("icon", state.icon(a));
		return m;
	}

	/** The bytes of one field of a multipart/form-data body, or null. */
	static byte[] part(byte[] body, String contentType, String field) {
		int b = contentType.indexOf("boundary=");
		if (b < 0)
			return null;
		String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "").trim();
		// ISO-8859-1 keeps one char per byte, so indexes match the body's.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int from = 0;
		while (true) {
			int start = text.indexOf(boundary, from);
			if (start < 0)
				return null;
			int headEnd = text.indexOf("\r\n\r\n", start);
			if (headEnd < 0)
				return null;
			String head = text.substring(start, headEnd);
			int end = text.indexOf("\r\n" + boundary, headEnd + 4);
			if (end < 0)
				return null;
			if (head.contains("name=\"" + field + "\"")) {
				byte[] out = new byte[end - headEnd - 4];
				System.arraycopy(body, headEnd + 4, out, 0, out.length);
				return out;
			}
			from = end + 2;
		}
	}
}
