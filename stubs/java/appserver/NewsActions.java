/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** News, videos and posts from the data file. */
class NewsActions {

	private final State state;

	NewsActions(State state) {
		this.state = state;
	}

	void register(Map<String, AppServer.Action> actions) {
		actions.put("listNews", this::listNews);
		actions.put("newsflash", this::newsflash);
		actions.put("newsDetail", this::newsDetail);
	}

	/** pagesize, index, type (1 news, 2 video) -> {index, list}; 102 past the end. */
	Object listNews(AppServer.Req req) {
		List<State.Item> all = "2".equals(req.get("type")) ? state.data.videos : state.data.news;
		int index = State.integer(req.get("index"), 0);
		List<State.Item> page = State.page(all, index, State.integer(req.get("pagesize"), 15));
		if (page.isEmpty())
			return State.noMore();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Item n : page) {
			Map<String, Object> m = AppServer.map();
			m.put("id", n.id);
			m.put("title", n.title);
			m.put("summary", n.summary);
			m.put("cutImgUrl", state.root + "img/news-" + n.id + ".jpg");
			m.put("createTime", n.createTime);
			m.put("simpleTime", n.simpleTime);
			m.put("source", n.source);
			list.add(m);
		}
		Map<String, Object> m = State.ok();
		m.put("index", index);
		m.put("list", list);
		return m;
	}

	/** pagesize, index, maxId (posts up to that id; empty for the newest) -> {index, list}. */
	Object newsflash(AppServer.Req req) {
		int maxId = State.integer(req.get("maxId"), Integer.MAX_VALUE);
		List<State.Post> all = new ArrayList<State.Post>();
		for (State.Post p : state.data.posts)
			if (Integer.parseInt(p.id) <= maxId)
				all.add(p);
		int index = State.integer(req.get("index"), 0);
		List<State.Post> page = State.page(all, index, State.integer(req.get("pagesize"), 20));
		if (page.isEmpty())
			return State.noMore();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (State.Post p : page) {
			Map<String, Object> m = AppServer.map();
			m.put("id", p.id);
			m.put("username", p.username);
			m.put("content", p.content);
			m.put("from", p.from);
			m.put("retweet", p.retweet);
			m.put("createTime", p.createTime);
			m.put("icon", state.root + "img/icon-" + p.icon + ".png");
			m.put("url", state.root + "page/post-" + p.id + ".html");
			list.add(m);
		}
		Map<String, Object> m = State.ok();
		m.put("index", index);
		m.put("list", list);
		return m;
	}

	/**
	 * id -> the item's page. A video's page holds its text in <div id="content"> before an
	 * <iframe src="http..."> of its player page: the first src in the body, as VideoNewsActivity
	 * reads it.
	 */
	Object newsDetail(AppServer.Req req) {
		String id = req.get("id");
		StringBuilder html = new StringBuilder();
		for (State.Item n : state.data.news)
			if (n.id.equals(id)) {
				head(html, n);
				html.append("<div id=\"content\">\n");
				for (String p : n.body)
					html.append("<p>").append(Media.escape(p)).append("</p>\n");
				html.append("<p><img src=\"").append(state.root).append("img/news-").append(n.id)
						.append(".jpg\" style=\"width:100%\"/></p>\n</div>\n</body>\n</html>\n");
				return page(200, html);
			}
		for (State.Item v : state.data.videos)
			if (v.id.equals(id)) {
				head(html, v);
				html.append("<div id=\"content\">\n<p>").append(Media.escape(v.text)).append("</p>\n");
				html.append("<iframe src=\"").append(state.root).append("page/video-").append(v.id)
						.append(".html\" width=\"100%\" height=\"240\" frameborder=\"0\"></iframe>\n");
				html.append("</div>\n</body>\n</html>\n");
				return page(200, html);
			}
		html.append("<html><head><meta charset=\"utf-8\"/><title>404</title></head>\n<body>\n")
				.append("<p>资讯不存在或已删除</p>\n</body>\n</html>\n");
		return page(404, html);
	}

	private static void head(StringBuilder html, State.Item n) {
		html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n")
				.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n")
				.append("<title>").append(Media.escape(n.title)).append("</title>\n</head>\n<body>\n")
				.append("<h2>").append(Media.escape(n.title)).append("</h2>\n")
				.append("<p style=\"color:#888888\">").append(Media.escape(n.source)).append(" ")
				.append(n.createTime).append("</p>\n");
	}

	private static AppServer.Reply page(int status, StringBuilder html) {
		return new AppServer.Reply(status, "text/html; charset=utf-8",
				html.toString().getBytes(StandardCharsets.UTF_8));
	}
}
