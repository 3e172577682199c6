/*
 * A small working replacement of the app's backend, for runs and tests here (the real server
 * can't be had). GET /api/client/<name>.action?<query> answers with JSON computed from an
 * in-memory state seeded from appserver-data.json (stubs/data). It also serves the pictures,
 * pages and update package its replies point at. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=appserver.AppServer -Dexec.arguments=8080
 * or in-process with AppServer.start(0).
 */
package appserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppServer {

	static final String API = "/api/client/";

	/** One action: the parsed request in, a JSON map or a {@link Reply} out. */
	interface Action {
		Object run(Req req);
	}

	/** A request's query parameters (decoded) and body. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		byte[] body = new byte[0];
		String contentType = "";

		String get(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}
	}

	/** A reply that is not JSON. */
	static class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private HttpServer http;
	private ExecutorService executor;
	final State state;

	private AppServer() {
		state = new State();
		new StartActions(state).register(actions);
		new AccountActions(state).register(actions);
		new WalletActions(state).register(actions);
		new PayActions(state).register(actions);
		new SecurityActions(state).register(actions);
		new NewsActions(state).register(actions);
		new MarketActions(state).register(actions);
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static AppServer start(int port) throws IOException {
		AppServer server = new AppServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.executor = Executors.newCachedThreadPool();
		server.http.setExecutor(server.executor);
		server.http.createContext("/", exchange -> server.handle(exchange));
		server.http.start();
		server.state.root = "http://127.0.0.1:" + server.port() + "/";
		return server;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + API;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AppServer server = start(port);
		System.out.println("appserver: " + server.base());
	}

	// ---- for tests ----

	/** The last SMS code sent to this mobile, or null. */
	public String smsCode(String mobile) {
		synchronized (state) {
			return state.smsCodes.get(mobile);
		}
	}

	/** The current Google code of this user (made when the user has none yet). */
	public String googleCode(String userId) {
		synchronized (state) {
			return state.googleCode(userId);
		}
	}

	public void setLatestVersion(String version, int force, String content) {
		synchronized (state) {
			state.data.version.upgradeversion = version;
			state.data.version.force = force;
			state.data.version.content = content;
		}
	}

	public void setWelcomeTime(String time) {
		synchronized (state) {
			state.data.welcomeTime = time;
		}
	}

	/** Sets a market's last price (and its buy, sell, high and low around it). */
	public void setMarketPrice(String source, double last) {
		synchronized (state) {
			state.setMarketPrice(source, last);
		}
	}

	/** Holds each range of the update package halfway (a stalled network) until released. */
	public void holdPackage(boolean hold) {
		Media.holdPackage(hold);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith(API) && path.endsWith(".action")) {
				String name = path.substring(API.length(), path.length() - ".action".length());
				Action action = actions.get(name);
				Object result;
				if (action == null) {
					result = State.fail(404, "未知接口：" + name);
				} else {
					Req req = parse(ex);
					synchronized (state) {
						result = action.run(req);
					}
				}
				if (result instanceof Reply)
					send(ex, (Reply) result);
				else
					send(ex, new Reply(200, "application/json; charset=utf-8",
							gson.toJson(result).getBytes(StandardCharsets.UTF_8)));
			} else if (path.startsWith("/download/")) {
				sendPackage(ex);
			} else {
				Reply file;
				synchronized (state) {
					file = Media.file(state, path);
				}
				if (file == null)
					file = new Reply(404, "text/plain; charset=utf-8",
							"not found".getBytes(StandardCharsets.UTF_8));
				send(ex, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, new Reply(500, "text/plain; charset=utf-8",
						String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req req = new Req();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				req.params.put(decode(key), decode(value));
			}
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		req.contentType = type == null ? "" : type;
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			body.write(buffer, 0, n);
		req.body = body.toByteArray();
		return req;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The update package: 200 with the whole file, or 206 with the asked range. */
	private void sendPackage(HttpExchange ex) throws IOException {
		byte[] bytes = Media.updatePackage();
		int length = bytes.length;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, new Reply(200, "application/vnd.android.package-archive", bytes));
			return;
		}
		String[] ends = range.substring("bytes=".length()).split("-", -1);
		long start, end;
		try {
			if (ends[0].isEmpty()) {
				start = Math.max(0, length - Long.parseLong(ends[1]));
				end = length - 1;
			} else {
				start = Long.parseLong(ends[0]);
				end = ends.length < 2 || ends[1].isEmpty() ? length - 1 : Long.parseLong(ends[1]);
			}
		} catch (NumberFormatException e) {
			send(ex, new Reply(200, "application/vnd.android.package-archive", bytes));
			return;
		}
		if (end > length - 1)
			end = length - 1;
		if (start >= length || start > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(ex, new Reply(416, "text/plain; charset=utf-8", new byte[0]));
			return;
		}
		byte[] part = new byte[(int) (end - start + 1)];
		System.arraycopy(bytes, (int) start, part, 0, part.length);
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
		Media.sendPart(ex, part);
	}

	private static void send(HttpExchange ex, Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
		if (reply.bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			try {
				out.write(reply.bytes);
			} catch (IOException e) {
				// the client read only the headers (DownloadFileUtils' first GET)
			}
			out.close();
		}
	}

	/** A JSON map in insertion order. */
	static Map<String, Object> map() {
		return new LinkedHashMap<String, Object>();
	}
}
