/*
 * Shows a weibo post in a WebView, titled with the "news_title" extra and loaded from the "url"
 * extra. JavaScript is on, and links the page follows load in the same view rather than leaving
 * the app.
 */
package com.tellarix.app.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellarix.app.R;
import com.tellarix.app.util.ActionBarUtil;

/**
 * 微博原文页：在WebView中打开微博的链接（extra "url"），标题为extra "news_title"
 */
public class WeboPagectivity extends BaseActivity {

	private ActionBarUtil actionBar;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webo_pagectivity);

		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar(getIntent().getStringExtra("news_title"));

		webView = (WebView) findViewById(R.id.wv_webo_page);
		// The page's scripts run only because JavaScript is enabled here.
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView instead of the browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The extra is loaded as it is, with no check.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
