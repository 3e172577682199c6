/*
 * Shows one news page in a WebView and lets the user share it to WeChat chat, WeChat Moments,
 * Weibo, QQ or QZone. onCreate inflates the layout and calls initView, which reads the title,
 * image URL, description and id from the launching Intent, builds the page and share URLs and
 * starts the load; only then are the share SDKs set up. Worker threads and WebView callbacks post
 * numbered messages to the Handler, which updates the views. They also share the loadError flag,
 * the progress bar and the error layout. After a page loads without error, the news id is added to
 * a persisted read-news map. The share dialog opens from the action bar's right button, which
 * onStart wires up.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tellarix.app.R;
import com.tellarix.app.imageloader.ImageLoader;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.ActionBarUtil.ClickRightListener;
import com.tellarix.app.util.ActionBarUtil.GoBackListener;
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

import java.util.HashMap;

//显示新闻详情，并实现客户端上的分享功能
public class NewsDetailActivity extends BaseActivity {
	WebView webView;
	ProgressBar progressBar;
	ActionBarUtil actionBar;
	String url;
	NewsDetailActivity activity;
	LinearLayout wrongLayout;
	private FrameLayout newsContainer;
	
	/**
	 * Fetches the share thumbnail on a worker thread and stores it in the thumbnail field. Until
	 * that finishes, thumbnail stays null, and the WeChat and Weibo buttons will not share. An
	 * empty or null URL leaves the field unchanged.
	 */
	void loadThumbnail(final String url){
		new Thread(){
			public void run() {
				if (StringUtil.isNotEmpty(url))
					thumbnail=imageLoader.getBitmap(url);
			};
		}.start();
	}
	private void initWxApi(){
		wxApi=WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
		wxUtil=new WXUtil(activity, wxApi);
		// Only this flag is checked before a WeChat share; when it is false, both WeChat buttons
		// show a toast instead.
		wxInstalled=wxUtil.isPackageInstalled("com.tencent.mm");
	}
	
	private void initWeiboApi(){
		weiboApi=WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
		weiboApi.registerApp();
		wbUtil=new WBUtil(activity, weiboApi);
	}
	private void initQqApi(){
		qqAuth=QQAuth.createInstance("YOUR_QQ_APP_ID", activity);
		qqShare=new QQShare(this, qqAuth.getQQToken());
		qqShareUtil=new QqShareUtil(activity, qqShare, new IUiListener() {
			
			@Override
			public void onError(UiError err) {
			}
			
			@Override
			public void onComplete(Object res) {
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	private void initQZoneApi(){
		tencent=Tencent.createInstance("YOUR_QQ_APP_ID", activity);
		qzoneShareUtil=new QZoneShareUtil(activity, tencent, new IUiListener() {
			
			@Override
			public void onError(UiError err) {
			}
			
			@Override
			public void onComplete(Object res) {
			}
			
			@Override
			public void onCancel() {
			}
		});

	}
	/**
	 * Clears loadError before the new load's callbacks run, so a successful reload is recorded as
	 * read. It also swaps the error layout back for the WebView.
	 */
	void reloadPage(){
		webView.loadUrl(url);
		loadError=false;
		webView.setVisibility(View.VISIBLE);
		wrongLayout.setVisibility(View.GONE);
	}
QZoneShareUtil qzoneShareUtil;
Tencent tencent;
	/**
	 * Builds a new dialog on every call; each button's listener closes it after its action.
	 */
	void showShareDialog(){
		View view=activity.getLayoutInflater().inflate(R.layout.dialog_share, null);
		Button btnShareWx=(Button) view.findViewById(R.id.btn_shared_to_wx);
		Button btnShareFriends=(Button) view.findViewById(R.id.btn_shared_to_friends);
		Button btnShareWb=(Button) view.findViewById(R.id.btn_shared_to_wb);
		Button btnCancel=(Button) view.findViewById(R.id.btn_cancel);
		Button btnShareQq=(Button) view.findViewById(R.id.btn_shared_to_qq);
		Button btnShareQzone=(Button) view.findViewById(R.id.btn_shared_to_qzone);
		// An oversized minimum width makes the content stretch to the widest size the dialog
		// allows.
		view.setMinimumWidth(10000);
		shareDialog=new Dialog(activity, R.style.MyDialogStyle);
		shareDialog.setContentView(view);
		shareDialog.show();
		btnShareWx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty(shareUrl)) {
					if (wxInstalled){
						// With no thumbnail yet, this tap only starts a download (or shows the
						// no-network toast) and shares nothing. A later tap shares once the bitmap
						// has arrived.
						if (thumbnail==null){
							if (NetState.isNetworkAvailable(activity)){
								loadThumbnail(imgUrl);
							}
							else {
								// Message 3 makes the Handler show the check-network toast; the
								// return leaves the dialog open.
								handler.sendEmptyMessage(3);
								return;
							}
						}
						else 
							wxUtil.shareWebpage(shareUrl, newsTitle, description, thumbnail, false);
					}
					else {
						Tools.showToast(activity, "未安装微信客户端", Tools.gravityCenter);
					}
				}
				shareDialog.dismiss();
			}
		});
		btnShareFriends.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty(shareUrl)) {
					// Same flow as the WeChat button above, except that true is passed as the last
					// argument to shareWebpage.
					if (wxInstalled){
						if (thumbnail==null){
							if (NetState.isNetworkAvailable(activity)){
								loadThumbnail(imgUrl);
							}
							else {
								handler.sendEmptyMessage(3);
								return;
							}
						}
						else 
							wxUtil.shareWebpage(shareUrl, newsTitle, description, thumbnail, true);
					}
					else {
						Tools.showToast(activity, "未安装微信客户端", Tools.gravityCenter);
					}
				}
				shareDialog.dismiss();
			}
		});
		btnShareWb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Weibo checks the network before anything else, so the inner check below passes
				// unless the connection drops in between.
				if (!NetState.isNetworkAvailable(activity)){
					handler.sendEmptyMessage(3);
					return;
				} 
				if (StringUtil.isNotEmpty(shareUrl)) {
					if (thumbnail==null){
						if (NetState.isNetworkAvailable(activity)){
							loadThumbnail(imgUrl);
						}
						else {
							handler.sendEmptyMessage(3);
							return;
						}
					}
					else 
						wbUtil.shareToWeibo(shareUrl, newsTitle, description, thumbnail,2);
						
				}
				shareDialog.dismiss();
			}
		});
		btnShareQq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty(shareUrl)) {
					// QQ and QZone get the image URL rather than a bitmap, so they do not wait for
					// the thumbnail.
					qqShareUtil.share(shareUrl, newsTitle, description, imgUrl);
				}
				shareDialog.dismiss();
			}
		});
		btnShareQzone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtil.isNotEmpty(shareUrl)) {
					qzoneShareUtil.share(shareUrl, newsTitle, description, imgUrl);
				}
				shareDialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
	}
	
	public void initView() {
		// Must be set first, because the action bar, image loader and SDK setup all receive this
		// field.
		activity=this;
		actionBar=new ActionBarUtil(activity);
		actionBar.initTitleBar("新闻");
		imageLoader=new ImageLoader(activity, "newsapp/imageCache");
		Intent intent=getIntent();
		newsTitle=intent.getStringExtra("news_title");
		imgUrl=intent.getStringExtra("img_url");
		// Starts the thumbnail download early so it is likely ready by the time the user taps
		// share.
		loadThumbnail(imgUrl);
		description=intent.getStringExtra("description");
		newsId=intent.getStringExtra("news_id");
		// Public page link for sharing, built from the news id and the app version name. A missing
		// id is inserted as the text "null".
		shareUrl="http://m.app.example/mobile/newsDetail.action?id="+newsId+"&_v="+WelcomeActivity.appVersionName;
		actionBar.setTitle(newsTitle);
		String action=activity.getIntent().getStringExtra("ip");
		String requestData=activity.getIntent().getStringExtra("requestData");
		// Page URL is the server base plus the "ip" and "requestData" extras; a missing extra is
		// joined as the text "null".
		url=HttpsClient.serverBase+action+requestData;
		wrongLayout=(LinearLayout) findViewById(R.id.ll_wrong);
		// Tapping the error layout retries the same URL.
		wrongLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadPage();
			}
		});
		newsContainer=(FrameLayout) findViewById(R.id.fr_news);
		webView=(WebView) findViewById(R.id.wv_mynews);
		progressBar=(ProgressBar) findViewById(R.id.pb_news);
		// The client gets the progress bar so it can show it when each page starts.
		webView.setWebViewClient(new MyWebViewClient(this,progressBar));
		webView.setWebChromeClient(new MyWebChromeClient(this));
		WebSettings settings=webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(false);
          //缩放至屏幕的大小  
        settings.setLoadWithOverviewMode(true);  
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
          //设置缓存模式  
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.loadUrl(url);
		loadError=false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means no saved instance state is handed to the framework for restoring.
		super.onCreate(null);
		setContentView(R.layout.activity_newsdetail);
		initView();
		initWxApi();
		initWeiboApi();
		initQqApi();
		initQZoneApi();
	}
	
  @Override
  protected void onDestroy() {
		super.onDestroy();
		// Detaches the WebView, blanks it, stops loading and drops both clients before destroy.
		// After this, webView is null, so no later callback may touch it.
		newsContainer.removeView(webView);
		webView.removeAllViews();
		webView.loadUrl("about:blank");
		webView.stopLoading();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
}
/**
 * Forwards the activity pause to the WebView so it suspends its own processing.
 */
public void onPause()  {
	super.onPause();
	webView.onPause();
}


/**
 * Resumes the WebView processing that onPause suspended.
 */
public void onResume()  {
	super.onResume();
	webView.onResume();
}
	@Override
	protected void onStart() {
		super.onStart();
		// Listeners are registered on each start; setting them again replaces the earlier ones.
		actionBar.setGoBackListener(new GoBackListener() {
			@Override
			public void goBack(Activity activity) {
				// Loads a blank page before finishing so the current page stops its work.
				webView.loadUrl("about:blank");
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		actionBar.setRightImage(R.drawable.ic_share);
		actionBar.setClickRightListener(new ClickRightListener() {
			@Override
			public void onRightClick(Activity activity) {
				showShareDialog();
			}
		});
	}
	private IWXAPI wxApi;
	WXUtil wxUtil;
	/**
	 * Starts false and is only set by initWxApi, which checks whether the WeChat package is
	 * installed.
	 */
	boolean wxInstalled = false; 
	private IWeiboShareAPI weiboApi = null;
	WBUtil wbUtil;
	private QQAuth qqAuth;
	private QQShare qqShare;
	QqShareUtil qqShareUtil;
	Dialog shareDialog;
	String shareUrl;
	String newsId;
	HashMap<String, String> readNewsMap;
	Bitmap thumbnail;
	String newsTitle,imgUrl,description;
	/**
	 * Set by onReceivedError and cleared at each load start. onPageFinished reads it to decide
	 * whether to record the news as read.
	 */
	boolean loadError;
	ImageLoader imageLoader;
	ObjectSaveUtil saveUtil;
	/**
	 * Message 1 hides the progress bar, 2 shows the error layout and 3 shows the network toast.
	 * Any other code is ignored.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.GONE);
				break;
			case 2:
				wrongLayout.setVisibility(View.VISIBLE);
				break;
			case 3:
				Tools.showToast(activity, R.string.checkNetIsConn);
				break;
			}
		}
	};
	/**
	 * Tracks the page lifecycle: it shows progress on start, records a read on finish and switches
	 * to the error view on failure.
	 */
	class MyWebViewClient extends WebViewClient{
		ProgressBar progressBar;
		final NewsDetailActivity activity;
		public MyWebViewClient(NewsDetailActivity activity,ProgressBar progressBar){
			this.activity=activity;
			this.progressBar=progressBar;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!activity.loadError) {
				try {
					// The map is reloaded from storage on each finished load, so entries saved by
					// other screens are kept.
					saveUtil=new ObjectSaveUtil(activity.activity, "read_news_map");
					readNewsMap=(HashMap<String, String>) saveUtil.load();
					if (readNewsMap==null) {
						readNewsMap=new HashMap<String, String>();
					}
					// Writes only when the stored value is not already this id. For id "42" with
					// {"42":"42"} stored, nothing is saved; for a new id the entry is added and
					// the whole map written. A null id is compared as "null" against the null
					// key's value.
					if (!(""+newsId).equals(readNewsMap.get(newsId))) {
						readNewsMap.put(newsId, newsId);
						saveUtil.save(readNewsMap);
					}
					// Set only after the map is updated. Any exception is printed and the flag is
					// left unchanged.
					newsRead=true;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Setting this stops the finish callback from recording a failed page as read.
			activity.loadError = true;
			progressBar.setVisibility(View.GONE);
			webView.setVisibility(View.INVISIBLE);
			new Thread(){
				public void run() {
					// The error layout appears 400 ms later through message 2, after the WebView
					// has already been hidden.
					activity.handler.sendEmptyMessageDelayed(2, 400);
				};
			}.start();
		}
	}
	/**
	 * Static, so other screens can check it after this activity is gone; nothing in this class
	 * sets it back to false.
	 */
	public static boolean newsRead;
	class MyWebChromeClient extends WebChromeClient{
		final NewsDetailActivity activity;
		MyWebChromeClient(NewsDetailActivity activity){
			this.activity=activity;
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.progressBar.setProgress(newProgress);
			// Once progress reaches 100, the bar is hidden 500 ms later through message 1. Each
			// further callback at 100 posts the message again.
			if (newProgress>=100) {
				new Thread(){
					public void run() {
						activity.handler.sendEmptyMessageDelayed(1, 500);
					};
				}.start();
			}
		}
	}
}
