/*
 * Talks to the app's server over HTTP. A client is built with an action path and a query string
 * and is either started as a thread, which does a GET and passes the body to the callback, or
 * asked to upload a file as a multipart POST on the calling thread. Both paths open the connection
 * with the client's timeouts, read the whole body as UTF-8 and disconnect afterwards. Any failure
 * becomes an empty string, so callers see "" rather than an exception.
 */
package com.tellarix.app.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for base + action + query on its own thread and hands the reply to the
 * callback's setResult; the reply is "" when the request fails.
 */
public class HttpsClient extends Thread {

	/** The server base: the one setting that points the app at its server. */
	public static String serverBase = System.getProperty("tellarix.server",
			"https://app.example/api/client/");

	private String action;
	private String query;
	private HttpCallback callback;
	/**
	 * Defaults in milliseconds: 10 s to connect and 20 s to read; the five-argument constructor
	 * overrides both.
	 */
	private int connectTimeout = 10000;
	private int readTimeout = 20000;

	public HttpsClient(String action, String query) {
		this.action = action;
		this.query = query;
	}

	public HttpsClient(String action, String query, HttpCallback callback) {
		this(action, query);
		this.callback = callback;
	}

	public HttpsClient(String action, String query, HttpCallback callback,
			int connectTimeout, int readTimeout) {
		this(action, query, callback);
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	@Override
	public void run() {
		String result = request(action, query, false);
		// Without a callback the reply is dropped.
		if (callback != null)
			callback.setResult(result, action);
	}

	/**
	 * Synchronous GET of base + action + query; "" when it fails. The only caller passes false
	 * for the last argument.
	 */
	public String request(String action, String query, boolean post) {
		HttpURLConnection conn = null;
		try {
			// The URL is plain concatenation, so action and query carry their own separators, e.g.
			// "list" and "?page=1" give base + "list?page=1".
			conn = open(serverBase + action + query);
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * Sends the file as a multipart POST field to base + action + query, then hands the reply to
	 * the callback.
	 */
	public void upload(String field, File file) {
		// Taken from the current time so each upload gets a fresh boundary string.
		String boundary = "----" + System.currentTimeMillis();
		String result = "";
		HttpURLConnection conn = null;
		try {
			conn = open(serverBase + action + query);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
					+ field + "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			// The closing boundary ends the single part; the trailing "--" marks the end of the
			// body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			result = read(conn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Unlike run, the callback runs on the calling thread here; result stays "" when anything
		// failed.
		if (callback != null)
			callback.setResult(result, action);
	}

	private HttpURLConnection open(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address)
				.openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// For an error status this throws, so such replies also end as "" in the callers.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
