package com.tellarix.app.activity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Moves the WebView's HTML5 full-screen player into the activity's full-screen frame and back.
 */
public class VideoNewsActivity$MyWebChromeClient extends WebChromeClient {
    final VideoNewsActivity activity;

    public VideoNewsActivity$MyWebChromeClient(VideoNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Rotation and hiding the content happen even when the request is rejected below.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.contentLayout.setVisibility(View.GONE);
        // if a view already exists then immediately terminate the new one
        if (activity.customView != null) {
            // Only one custom view is kept. Signalling the new one as hidden tells the WebView to
            // abandon it.
            callback.onCustomViewHidden();
            return;
        }

        activity.videoFullView.addView(view);
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.videoFullView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {
        if (activity.customView == null) {
            return;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Hide the custom view.
            activity.customView.setVisibility(View.GONE);
            // Remove the custom view from its container.
            activity.videoFullView.removeView(activity.customView);
            // Cleared before the callback so hasCustomView is already false if the WebView calls
            // back into this client.
            activity.customView = null;
            activity.videoFullView.setVisibility(View.GONE);
            activity.customViewCallback.onCustomViewHidden();
            activity.contentLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        // The bar is hidden 500 ms after loading completes. The thread only schedules the message.
        if (progress >= 100) {
            new Thread() {
                @Override
                public void run() {
                    activity.handler.sendEmptyMessageDelayed(1, 500);
                }
            }.start();
        }
    }
}
