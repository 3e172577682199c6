/* Part of the server replacement for the app's backend (stubs/, see AppServer.java): runs and tests only. */
package appserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

/**
 * What the replies point at: pictures drawn here (welcome, news, post icons, the default head
 * icon), uploaded head icons, the video and post pages, and the update package bytes.
 */
class Media {

	private static final Map<String, byte[]> drawn = new HashMap<String, byte[]>();
	private static byte[] updatePackage;

	/** The file at this path, or null. */
	static AppServer.Reply file(State state, String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		if (name.startsWith("img/welcome-") && name.endsWith(".jpg")) {
			String time = name.substring("img/welcome-".length(), name.length() - 4);
			return jpeg(name, 480, 800, colour(time), true);
		}
		if (name.startsWith("img/news-") && name.endsWith(".jpg"))
			return jpeg(name, 200, 150, colour(name), false);
		if (name.startsWith("img/icon-") && name.endsWith(".png"))
			return png(name, 64, colour(name));
		if (name.equals("img/head-default.png"))
			return png(name, 96, new Color(0x9E9E9E));
		if (name.startsWith("img/head-") && name.endsWith(".png")) {
			String[] parts = name.substring("img/head-".length(), name.length() - 4).split("-");
			State.Account a = parts.length == 2 ? state.account(parts[0]) : null;
			if (a == null || a.iconBytes == null || !parts[1].equals(String.valueOf(a.iconVersion)))
				return null;
			boolean jpeg = a.iconBytes.length > 1 && (a.iconBytes[0] & 0xff) == 0xFF
					&& (a.iconBytes[1] & 0xff) == 0xD8;
			return new AppServer.Reply(200, jpeg ? "image/jpeg" : "image/png", a.iconBytes);
		}
		if (name.startsWith("page/video-") && name.endsWith(".html")) {
			String id = name.substring("page/video-".length(), name.length() - 5);
			for (State.Item v : state.data.videos)
				if (v.id.equals(id))
					return html("<div style=\"background:#202020;color:#FFFFFF;height:220px;"
							+ "text-align:center;line-height:220px\">&#9654; " + escape(v.title)
							+ "</div>", v.title);
			return null;
		}
		if (name.startsWith("page/post-") && name.endsWith(".html")) {
			String id = name.substring("page/post-".length(), name.length() - 5);
			for (State.Post p : state.data.posts)
				if (p.id.equals(id)) {
					String body = "<p><b>" + escape(p.username) + "</b> " + escape(p.createTime)
							+ "</p>\n<p>" + escape(p.content) + "</p>\n";
					if (p.retweet != null && !p.retweet.isEmpty())
						body += "<blockquote>" + escape(p.retweet) + "</blockquote>\n";
					return html(body + "<p style=\"color:#888888\">" + escape(p.from) + "</p>",
							p.username);
				}
			return null;
		}
		return null;
	}

	/** A few hundred KB made the same way every time (an odd length, so ranges end short). */
	static synchronized byte[] updatePackage() {
		if (updatePackage == null) {
			byte[] b = new byte[300 * 1024 + 77];
			b[0] = 'P';
			b[1] = 'K';
			b[2] = 3;
			b[3] = 4;
			long x = 20150301L;
			for (int i = 4; i < b.length; i++) {
				x = x * 6364136223846793005L + 1442695040888963407L;
				b[i] = (byte) (x >>> 56);
			}
			updatePackage = b;
		}
		return updatePackage;
	}

	/** While set, each range of the package stops halfway until it is released (see holdPackage). */
	private static CountDownLatch held;

	static synchronized void holdPackage(boolean hold) {
		if (hold && held == null)
			held = new CountDownLatch(1);
		if (!hold && held != null) {
			held.countDown();
			held = null;
		}
	}

	/**
	 * A 206 reply streamed (chunked, so a connection lost midway is an error to the client): the
	 * first half of the part, then the rest once the package is not held.
	 */
	static void sendPart(HttpExchange ex, byte[] part) throws IOException {
		CountDownLatch gate;
		synchronized (Media.class) {
			gate = held;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(206, 0);
		OutputStream out = ex.getResponseBody();
		int half = part.length / 2;
		out.write(part, 0, half);
		out.flush();
		if (gate != null) {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new IOException("server stopped", e);
			}
		}
		out.write(part, half, part.length - half);
		out.close();
	}

	/** A colour of its own for each text (welcome time, file name). */
	static Color colour(String key) {
		float hue = (key.hashCode() & 0xffff) / 65536f;
		return Color.getHSBColor(hue, 0.55f, 0.85f);
	}

	private static synchronized AppServer.Reply jpeg(String name, int w, int h, Color c, boolean bands) {
		byte[] bytes = drawn.get(name);
		if (bytes == null) {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(c.brighter());
			if (bands)
				g.fillRect(0, h * 2 / 3, w, h / 6);
			else
				g.fillOval(w / 4, h / 4, w / 2, h / 2);
			g.dispose();
			bytes = encode(img, "jpg");
			drawn.put(name, bytes);
		}
		return new AppServer.Reply(200, "image/jpeg", bytes);
	}

	private static synchronized AppServer.Reply png(String name, int size, Color c) {
		byte[] bytes = drawn.get(name);
		if (bytes == null) {
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(c);
			g.fillOval(0, 0, size, size);
			g.setColor(Color.WHITE);
			g.fillOval(size * 3 / 8, size / 5, size / 4, size / 4);
			g.fillOval(size / 4, size / 2, size / 2, size / 3);
			g.dispose();
			bytes = encode(img, "png");
			drawn.put(name, bytes);
		}
		return new AppServer.Reply(200, "image/png", bytes);
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static AppServer.Reply html(String body, String title) {
		String page = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\"/>\n<title>" + escape(title)
				+ "</title>\n</head>\n<body>\n" + body + "\n</body>\n</html>\n";
		return new AppServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
