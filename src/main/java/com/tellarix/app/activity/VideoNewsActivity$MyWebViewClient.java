package com.tellarix.app.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tellarix.app.util.ObjectSaveUtil;

import java.util.HashMap;

/**
 * After a page finishes, either records the news item as read and reveals the content, or shows
 * the retry layout when onReceivedError fired.
 */
class VideoNewsActivity$MyWebViewClient extends WebViewClient {
    ProgressBar progressBar;
    final VideoNewsActivity activity;

    public VideoNewsActivity$MyWebViewClient(VideoNewsActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!activity.loadError) {
            try {
                // Read items are persisted as a map from news id to itself. A missing or empty
                // store starts a new map.
                activity.saveUtil = new ObjectSaveUtil(activity.self, "read_news_map");
                activity.readNewsMap = (HashMap<String, String>) activity.saveUtil.load();
                if (activity.readNewsMap == null) {
                    activity.readNewsMap = new HashMap<String, String>();
                }
                // The "" prefix turns a null id into "null", so the comparison cannot throw. The
                // map is rewritten only when the id is not yet recorded.
                if (!("" + activity.newsId).equals(activity.readNewsMap.get(activity.newsId))) {
                    activity.readNewsMap.put(activity.newsId, activity.newsId);
                    activity.saveUtil.save(activity.readNewsMap);
                }
                // Set on every successful finish, even when the id was already recorded.
                VideoNewsActivity.newsMarkedRead = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            new Thread() {
                @Override
                public void run() {
                    // Content appears 300 ms after the page finishes.
                    activity.handler.sendEmptyMessageDelayed(4, 300);
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    activity.handler.sendEmptyMessageDelayed(5, 500);
                }
            }.start();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        progressBar.setVisibility(View.GONE);
        // Read in onPageFinished to choose between revealing the content and showing the retry
        // layout.
        activity.loadError = true;
    }
}
