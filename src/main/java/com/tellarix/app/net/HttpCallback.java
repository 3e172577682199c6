/*
 * Callback through which HttpsClient delivers a reply, on the thread that made the request.
 */
package com.tellarix.app.net;

/**
 * Receives a server reply: the body (empty when the request failed) and the action it answers.
 */
public interface HttpCallback {
	public void setResult(String result, String action);
}
