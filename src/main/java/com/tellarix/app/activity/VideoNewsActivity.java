/*
 * Shows one video news item: it downloads an HTML page from an address built from intent extras on
 * a background thread, pulls the article text and the first src attribute out of the body, and
 * loads that address into a WebView. Background work and WebView callbacks reach the views only
 * through the handler, using message codes 1 (hide progress), 3 (show text and load video), 4
 * (reveal content), 5 (show the retry layout) and 6 (network toast). MyWebChromeClient moves
 * full-screen video into videoFullView in landscape and back again. MyWebViewClient tracks load
 * errors and, after a clean finish, records the news id in a persisted read map. A share dialog
 * hands the share address and title to the WX, WB, QQ and Qzone helpers set up in onCreate.
 */
package com.tellarix.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellarix.app.R;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.Html2Text;
import com.tellarix.app.util.ObjectSaveUtil;
import com.tellarix.app.util.QZoneShareUtil;
import com.tellarix.app.util.QqShareUtil;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.util.WBUtil;
import com.tellarix.app.util.WXUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class VideoNewsActivity extends BaseActivity {
    VideoNewsActivity self;

    ProgressBar progressBar;
    WebView webView;

    /**
     * Address cut from the first src attribute in the downloaded body; message 3 loads it into
     * webView only if it contains http.
     */
    String videoUrl;

    /**
     * Plain text of the article div, or empty when its markers are missing; message 3 hides
     * contentView when it is empty.
     */
    String textContent;
    TextView contentView;
    LinearLayout scContentLayout;

    LinearLayout contentLayout;

    FrameLayout videoFullView;

    /**
     * Full-screen view handed over by the WebView; it is non-null only between onShowCustomView
     * and onHideCustomView, which hasCustomView, onPause and the back key rely on.
     */
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;

    private MyWebChromeClient webChromeClient;

    String newsId;
    String requestUrl;
    String html;

    String title;
    private TextView titleView;
    private TextView headTitleView;

    private String time;
    private TextView timeView;

    private String from;
    private TextView fromView;

    LinearLayout wrongLayout;

    /**
     * Static, so it outlives this activity; it is set to true once a page finishes without a
     * recorded error and is never reset in this class.
     */
    public static boolean newsMarkedRead;

    ObjectSaveUtil saveUtil;
    HashMap<String, String> readNewsMap;

    /**
     * Set by onReceivedError and cleared by loadArticle; onPageFinished reads it to choose between
     * message 4 and message 5.
     */
    boolean loadError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved bundle is not passed up, so the base class starts each time as if there were
        // no saved state.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video);
        // initViews assigns self, which each following init method passes as its context, so it
        // must run first.
        initViews();
        initWeixin();
        initWeibo();
        initQq();
        initQzone();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Returns to portrait and drops any full-screen video before the WebView is paused, so
        // playback does not stay in videoFullView while the activity is hidden.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (hasCustomView()) {
            hideCustomView();
        }
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the WebView and loading a blank page before destroy stops any playing media;
        // webView is then nulled, so the handler's null checks skip messages that arrive late.
        scContentLayout.removeView(webView);
        videoFullView.removeAllViews();
        webView.removeAllViews();
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves full-screen video; only when none is shown does it close the activity
        // with the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasCustomView()) {
                hideCustomView();
                return true;
            } else {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean hasCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        // onHideCustomView returns at once when no custom view exists, but portrait is still
        // requested afterwards.
        webChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 分享
     */
    Dialog shareDialog;
    String shareUrl;

    /**
     * Checked once at creation; while it is false, the WX share buttons show a toast instead of
     * sharing.
     */
    boolean wxInstalled = false;
    WXUtil wxUtil;
    private IWXAPI wxApi;

    WBUtil wbUtil;
    private IWeiboShareAPI weiboApi = null;

    QqShareUtil qqShareUtil;
    private Tencent tencent;
    private QQShare qqShare;
    private QQAuth qqAuth;

    QZoneShareUtil qzoneShareUtil;

    private void initWeixin() {
        wxApi = WXAPIFactory.createWXAPI(self, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxUtil = new WXUtil(self, wxApi);
        wxInstalled = wxUtil.isPackageInstalled("com.tencent.mm");
    }

    private void initWeibo() {
        weiboApi = WeiboShareSDK.createWeiboAPI(self, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
        wbUtil = new WBUtil(self, weiboApi);
    }

    private void initQq() {
        qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", self);
        qqShare = new QQShare(this, qqAuth.getQQToken());
        // The listener ignores every result, so a cancelled or failed QQ share gives the user no
        // feedback from this class.
        qqShareUtil = new QqShareUtil(self, qqShare, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
            }
        });
    }

    private void initQzone() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", self);
        qzoneShareUtil = new QZoneShareUtil(self, tencent, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError error) {
            }
        });
    }

    private void initViews() {
        self = this;
        loadError = false;
        Intent intent = self.getIntent();
        String action = intent.getStringExtra("ip");
        String requestData = intent.getStringExtra("requestData");
        // The request address is the server base followed directly by the ip and requestData
        // extras, with no separator; a missing extra is appended as the text null.
        requestUrl = HttpsClient.serverBase + action + requestData;

        newsId = intent.getStringExtra("news_id");
        shareUrl = "http://m.newsportal.example/mobile/newsDetail.action?id=" + newsId + "&_v=" + WelcomeActivity.appVersionName;
        time = intent.getStringExtra("time");
        from = intent.getStringExtra("from");
        title = intent.getStringExtra("title");

        wrongLayout = (LinearLayout) findViewById(R.id.ll_wrong);
        // Tapping the error layout reruns the whole download and parse.
        wrongLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadArticle();
            }
        });

        scContentLayout = (LinearLayout) findViewById(R.id.ll_sc_content);
        contentView = (TextView) findViewById(R.id.tv_content);

        timeView = (TextView) findViewById(R.id.tv_time);
        timeView.setText(time);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(title);
        headTitleView = (TextView) findViewById(R.id.tv_head_title);
        headTitleView.setText(title);

        fromView = (TextView) findViewById(R.id.tv_from);
        fromView.setText(from);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        progressBar = (ProgressBar) findViewById(R.id.pb_news);
        progressBar.setVisibility(View.VISIBLE);
        // The bar shows 5 until onProgressChanged reports real WebView progress.
        progressBar.setProgress(5);

        webView = (WebView) findViewById(R.id.wv_video);
        videoFullView = (FrameLayout) findViewById(R.id.video_fullView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // With no wide viewport and overview mode on, the page is laid out at the WebView's own
        // width and zoomed out to fit.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setRenderPriority(RenderPriority.HIGH);

        webSettings.setJavaScriptEnabled(true);

        // Kept in a field so hideCustomView can call onHideCustomView on the same client that
        // stored the custom view.
        webChromeClient = new MyWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new MyWebViewClient(this, progressBar));

        loadArticle();
    }

    final void loadArticle() {
        // Resets the error flag, hides the retry layout and clears old results, so a retry starts
        // from the same state as the first load.
        loadError = false;
        wrongLayout.setVisibility(View.INVISIBLE);
        textContent = "";
        html = "";
        videoUrl = "";
        // Network work runs off the main thread; results return through handler because views may
        // only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                html = download(requestUrl);
                // download returns an empty string on any failure, so a failed request falls to
                // the else branch and shows the retry layout after 500 ms.
                if (html.contains("<body>")) {
                    // Narrows the page to "<body>" through "</body>" inclusive (or the end of a page
                    // cut short before it), so later searches ignore the head.
                    html = html.substring(html.indexOf("<body>"), html.contains("</body>") ? html.indexOf("</body>") + "</body>".length() : html.length());
                    try {
                        // Takes the text between the end of the content div's opening tag and the
                        // first "<iframe"; if "<iframe" is missing, its index is -1, substring
                        // throws, and the catch leaves the text empty.
                        textContent = html.substring(html.indexOf("<div id=\"content\">") + "<div id=\"content\">".length(), html.indexOf("<iframe"));
                        // Plain spaces and newlines are removed first, then each "&nbsp;" becomes
                        // one space, so only intended spaces survive.
                        textContent = Html2Text.convert(textContent).replaceAll(" ", "").replaceAll("\n", "").replaceAll("&nbsp;", " ");
                    } catch (Exception e) {
                        textContent = "";
                    }
                    try {
                        // Takes everything after the first src=" and cuts it at the next quote, so
                        // ...<iframe src="abc">... gives abc. If no src=" exists, the start
                        // becomes 4 (-1 plus 5) rather than failing, and the http check below
                        // filters the result.
                        videoUrl = html.substring(html.indexOf("src=\"") + "src=\"".length());
                        videoUrl = videoUrl.substring(0, videoUrl.indexOf("\""));

                    } catch (Exception e) {
                        videoUrl = "";
                    }
                    // Only a value containing http is loaded; anything else, including the empty
                    // fallback, shows the retry layout.
                    if (videoUrl.contains("http")) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessageDelayed(5, 500);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(5, 500);
                }
            }
        }.start();
    }

    private void showShareDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_share, null);
        Button wxButton = (Button) view.findViewById(R.id.btn_shared_to_wx);
        Button friendsButton = (Button) view.findViewById(R.id.btn_shared_to_friends);
        Button wbButton = (Button) view.findViewById(R.id.btn_shared_to_wb);
        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        Button qqButton = (Button) view.findViewById(R.id.btn_shared_to_qq);
        Button qzoneButton = (Button) view.findViewById(R.id.btn_shared_to_qzone);
        // A minimum width larger than any screen makes the content stretch to the full width the
        // dialog style allows.
        view.setMinimumWidth(10000);
        shareDialog = new Dialog(self, R.style.MyDialogStyle);
        shareDialog.setContentView(view);
        shareDialog.show();

        wxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNotEmpty(shareUrl)) {
                    if (wxInstalled) {
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_video);
                        // The two WX buttons differ only in the second text argument and the last
                        // flag, false here and true in the friends button below.
                        wxUtil.shareWebpage(shareUrl, "新知视频", title, thumb, false);
                    } else {
                        Tools.showToast(self, "未检测到微信客户端", Tools.gravityCenter);
                    }
                }
                shareDialog.dismiss();
            }
        });

        friendsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNotEmpty(shareUrl)) {
                    if (wxInstalled) {
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_video);
                        wxUtil.shareWebpage(shareUrl, title, title, thumb, true);
                    } else {
                        Tools.showToast(self, "未检测到微信客户端", Tools.gravityCenter);
                    }
                }
                shareDialog.dismiss();
            }
        });

        wbButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, this one checks connectivity first; when offline, it
                // shows the network toast through message 6 and leaves the dialog open.
                if (!NetState.isNetworkAvailable(self)) {
                    handler.sendEmptyMessage(6);
                } else {
                    if (StringUtil.isNotEmpty(shareUrl)) {
                        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_video);
                        wbUtil.shareToWeibo(shareUrl, "新知视频", title, thumb, 2);
                    }
                    shareDialog.dismiss();
                }
            }
        });
        qqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNotEmpty(shareUrl)) {
                    qqShareUtil.share(shareUrl, "新知视频", title, "");
                }
                shareDialog.dismiss();
            }
        });

        qzoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtil.isNotEmpty(shareUrl)) {
                    qzoneShareUtil.share(shareUrl, "新知视频", title, "");
                }
                shareDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    public void do_share(View v) {
        // Each call inflates and shows a new dialog, and shareDialog is replaced with it.
        showShareDialog();
    }

    public void go_back(View view) {
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * 下载
     */
    final String download(String url) {
        // Returns an empty string, never null, for a non-200 status, a missing entity or any
        // exception, which loadArticle relies on when it calls contains.
        String html = "";
        HttpGet httpget = new HttpGet(url);
        InputStream instream = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(httpget);
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    instream = entity.getContent();
                    // Reads in 1024-byte chunks into a buffer that starts at 10 KB and grows as
                    // needed, then decodes the whole body as UTF-8 at once, so multi-byte
                    // characters split across chunks stay intact.
                    byte[] temp = new byte[1024];
                    int len = 0;
                    ByteArrayBuffer baf = new ByteArrayBuffer(10 * 1024);
                    while ((len = instream.read(temp)) != -1)
                        baf.append(temp, 0, len);
                    html = new String(baf.toByteArray(), "utf-8");
                    instream.close();
                }
            }
        } catch (Exception e) {
            html = "";
        }
        return html;
    }

    /**
     * Created on the main thread while the activity is constructed, so it handles messages on the
     * main looper; background threads and delayed posts use it to reach the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 1: progress reached 100; onProgressChanged posts it with a 500 ms delay.
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
                // 3: parsing found an http address; the null check skips loading after onDestroy.
                case 3:
                    if (StringUtil.isNotEmpty(textContent)) {
                        contentView.setText(textContent);
                    } else {
                        contentView.setVisibility(View.GONE);
                    }
                    if (webView != null) {
                        webView.loadUrl(videoUrl);
                    }
                    break;
                // 4: the page finished without error; onPageFinished posts it with a 300 ms delay.
                case 4:
                    contentLayout.setVisibility(View.VISIBLE);
                    scContentLayout.setVisibility(View.VISIBLE);
                    if (webView != null) {
                        webView.setVisibility(View.VISIBLE);
                    }
                    break;
                // 5: download, parse or page load failed, so the retry layout replaces the
                // content.
                case 5:
                    scContentLayout.setVisibility(View.INVISIBLE);
                    wrongLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 6:
                    Tools.showToast(self, R.string.checkNetIsConn);
                    break;
            }
        }
    };

    /**
     * 监测configuration的改变
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles orientation changes itself, the landscape request from
        // onShowCustomView lands here; landscape adds the full-screen flag and portrait removes
        // it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Static, with an explicit activity reference; it reads and writes the activity's
     * package-private fields directly.
     */
    public static class MyWebChromeClient extends WebChromeClient {
        final VideoNewsActivity activity;

        public MyWebChromeClient(VideoNewsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Rotation and hiding of the article happen before the duplicate check, so a second
            // request still leaves the screen in landscape with the content hidden.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.contentLayout.setVisibility(View.GONE);
            // if a view already exists then immediately terminate the new one
            if (activity.customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The WebView's player view becomes the child shown in videoFullView; the callback is
            // kept so onHideCustomView can tell the WebView when full screen ends.
            activity.videoFullView.addView(view);
            activity.customView = view;
            activity.customViewCallback = callback;
            activity.videoFullView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // The early return makes repeated hide calls a no-op, since onPause, the back key and
            // hideCustomView can all reach here.
            if (activity.customView == null) {
                return;
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Hide the custom view.
                activity.customView.setVisibility(View.GONE);
                // Remove the custom view from its container.
                activity.videoFullView.removeView(activity.customView);
                activity.customView = null;
                activity.videoFullView.setVisibility(View.GONE);
                // The callback is told after the view is removed, which informs the WebView that
                // its full-screen view has been dismissed.
                activity.customViewCallback.onCustomViewHidden();
                activity.contentLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            activity.progressBar.setProgress(progress);
            // At 100, a short-lived thread posts message 1 with a 500 ms delay; the delay is
            // counted by the handler, not by the thread.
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

    static class MyWebViewClient extends WebViewClient {
        /**
         * The same progress bar as the activity field, passed in at construction.
         */
        ProgressBar progressBar;
        final VideoNewsActivity activity;

        public MyWebViewClient(VideoNewsActivity activity, ProgressBar progressBar) {
            this.activity = activity;
            this.progressBar = progressBar;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // loadError is set by onReceivedError during this load; a finish after an error shows
            // the retry layout instead of marking the item read.
            if (!activity.loadError) {
                try {
                    // The read map is loaded from storage under read_news_map, created empty when
                    // nothing is stored, and saved only when this id is not already mapped to
                    // itself; for example, an absent id 42 adds 42 to 42 and saves.
                    activity.saveUtil = new ObjectSaveUtil(activity.self, "read_news_map");
                    activity.readNewsMap = (HashMap<String, String>) activity.saveUtil.load();
                    if (activity.readNewsMap == null) {
                        activity.readNewsMap = new HashMap<String, String>();
                    }
                    if (!("" + activity.newsId).equals(activity.readNewsMap.get(activity.newsId))) {
                        activity.readNewsMap.put(activity.newsId, activity.newsId);
                        activity.saveUtil.save(activity.readNewsMap);
                    }
                    // A storage failure skips this flag but is only printed, and message 4 is
                    // still posted below.
                    VideoNewsActivity.newsMarkedRead = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new Thread() {
                    @Override
                    public void run() {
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
            // Each new navigation shows the bar again; message 1 or 5 hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only the flag is set here; onPageFinished then turns it into message 5.
            progressBar.setVisibility(View.GONE);
            activity.loadError = true;
        }
    }
}
