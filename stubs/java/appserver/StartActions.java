/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.util.Map;

/** Start and update: the welcome picture and the version check. */
class StartActions {

	private final State state;

	StartActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("getWelcomeImg", this::getWelcomeImg);
		actions.put("checkVersion", this::checkVersion);
	}

	/** {time, img}: img is this server's picture for that time. */
	Object getWelcomeImg(AppServer.Req req) {
		Map<String, Object> m = State.ok();
		m.put("time", state.data.welcomeTime);
		m.put("img", state.root + "img/welcome-" + state.data.welcomeTime + ".jpg");
		return m;
	}

	/** The latest version when it is newer than versionNum, else code 103. */
	Object checkVersion(AppServer.Req req) {
		State.Version latest = state.data.version;
		if (compare(latest.upgradeversion, req.get("versionNum")) <= 0)
			return State.fail(103, "当前已是最新版本");
		Map<String, Object> m = State.ok();
		m.put("toUrl", state.root + "download/bthapp-" + latest.upgradeversion + ".apk");
		m.put("force", latest.force);
		m.put("content", latest.content);
		m.put("upgradeversion", latest.upgradeversion);
		return m;
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"). */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? State.integer(x[i], 0) : 0;
			int q = i < y.length ? State.integer(y[i], 0) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}
}
