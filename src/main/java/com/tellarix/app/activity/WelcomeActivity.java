/*
 * Shows a splash image, refreshes the cached splash image from the server in the background, and
 * checks for an app update before opening MainTabHostActivity. onCreate calls initData, which
 * reads the version code, empties the stored current_user_id, shows the cached or bundled image,
 * starts GetWelcomeImageTask and sends the version check. setResult stores the update fields in
 * static members and posts message 2 to the handler. The handler then either shows the update
 * popup or, through delayedTask, queues message 1, which opens the main screen after splashDelay;
 * cancelling the popup queues the same message.
 */
package com.tellarix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.ManageApplication;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.NewVersionPopupWindow;
import com.tellarix.app.view.NewVersionPopupWindow.CancelListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class WelcomeActivity extends Activity implements HttpCallback {

	WelcomeActivity context;
	/**
	 * 0 shows an optional update popup, 1 shows a forced one, and any other value (2 by default)
	 * skips the popup; setResult changes it only when a non-empty download URL arrives.
	 */
	public static int forceUpdateMode = 2;
	public static String downloadUrl = "";
	DataHelper dataHelper;
	private NewVersionPopupWindow versionPopup;
	public static String appVersionName = "";
	public static int appVersionCode;
	/**
	 * Folder on external storage that holds the downloaded splash image, saved as welcome.jpg.
	 */
	private static final String appDirPath = Environment
			.getExternalStorageDirectory() + "/btct/";
	String savedImgTime, welcomeImgName;
	private Bitmap defaultBitmap;

	Bitmap welcomeBitmap;
	private ImageView ivWelcome;

	static public String versionJson = "";
	/**
	 * Delay before message 1; it stays 1000 on the popup-cancel path and becomes 2000 when there
	 * is no update.
	 */
	int splashDelay = 1000;// ms

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		initData();

	}

	public void initData() {

		try {
			appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		dataHelper = DataHelper.getInstance(context);
		// The empty id is committed before loadCurrentUserId runs, so that call reads the cleared
		// value.
		dataHelper.getAppPreferences().edit()
				.putString("current_user_id", "")
				.commit();

		dataHelper.loadCurrentUserId();
		if (appVersionName == null)
			appVersionName = Tools.getAppVersion(context);

		ivWelcome = (ImageView) findViewById(R.id.iv_welcome);
		// This must come after ivWelcome is bound, because loadWelcomeImage sets a bitmap on it
		// right away.
		loadWelcomeImage();
		checkVersion();

	}

	/**
	 * Returns null when the file is absent or decoding throws, so callers fall back to the bundled
	 * image.
	 */
	private Bitmap loadBitmap(String path) {

		Bitmap bitmap = null;
		try {
			File f = new File(path);
			if (f.exists())
				bitmap = BitmapFactory.decodeFile(path);
		} catch (Exception e) {
		}

		return bitmap;
	}

	@SuppressWarnings("unchecked")
	class GetWelcomeImageTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {

			return fetchWelcomeImage((String[]) params);
		}

		protected String fetchWelcomeImage(String... params) {

			// params[0] is the action and params[1] the query; a failed request leaves result
			// empty, the JSONObject constructor then throws, and nothing is downloaded.
			String result, action = params[0], query = params[1];
			InputStream ins = null;
			savedImgTime = dataHelper.getAppPreferences().getString(
					"welcome_img_time", "");

			try {
				result = new HttpsClient(action, query).request(action, query,
						false);
			} catch (Exception ex) {
				ex.printStackTrace();
				result = "";
			}

			if (action.equals("getWelcomeImg.action?")) {
				try {
					JSONObject welcomeJson = new JSONObject(result);
					String timeString = welcomeJson.getString("time");
					String imageUrl = welcomeJson.getString("img");

					// download the image only when the server's timestamp differs from the cached one
					if (!savedImgTime.equals(timeString)) {
						URL url = new URL(imageUrl);
						HttpURLConnection urlcon = (HttpURLConnection) url
								.openConnection();
						urlcon.setConnectTimeout(2000);
						urlcon.setReadTimeout(10000);
						urlcon.setDoInput(true);
						urlcon.connect();

						ins = urlcon.getInputStream();

						welcomeBitmap = BitmapFactory.decodeStream(ins);
						// The file is written before the timestamp, so if saving throws,
						// welcome_img_time keeps its old value and the next launch downloads
						// again.
						saveBitmap(welcomeBitmap, welcomeImgName);
						dataHelper.getAppPreferences().edit()
								.putString("welcome_img_time", timeString)
								.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					if(ins!=null)
					{
						try {
							ins.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * mkdir creates a single folder level; the file is overwritten on each save, as JPEG at
	 * quality 80.
	 */
	public void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(appDirPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(appDirPath + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	// what 1: open the main screen; what 2: version check finished
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				Intent intent = new Intent();
				intent.setClass(context, MainTabHostActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.activity_fade_in,
						R.anim.activity_hold);
			} else if (msg.what == 2) {
				if (forceUpdateMode == 0) {// 该升级
					if (StringUtil.isNotEmpty(downloadUrl))
						showUpdatePopup(false);
				} else if (forceUpdateMode == 1) {// 强制升级
					if (StringUtil.isNotEmpty(downloadUrl))
						showUpdatePopup(true);
				} else {// update无任何版本
					// Only the no-update path reaches the main screen on its own; the popup paths
					// wait for cancel.
					splashDelay = 2000;
					new Thread(delayedTask).start();

				}
			}
		}
	};

	Runnable delayedTask = new Runnable() {
		// Runs on a new thread but only queues message 1, so navigation itself happens in
		// handleMessage.
		public void run() {
			handler.sendEmptyMessageDelayed(1, splashDelay);
		}
	};

	public void showUpdatePopup(boolean isForce) {

		// Returns without a popup when versionJson is empty or fails to parse; the same JSON is
		// read as a User to get the notes and the version name.
		if (!StringUtil.isNotEmpty(versionJson))
			return;
		User version;
		try {
			Gson gson = new Gson();
			version = gson.fromJson(versionJson, User.class);
			String contentString = version.getContent();
			String verName = version.getUpgradeversion();
			versionPopup = new NewVersionPopupWindow(context, isForce,
					contentString, verName);

			versionPopup.setCancelListener(new CancelListener() {
				@Override
				public void doCancel() {
					new Thread(delayedTask).start();
				}
			});
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return;
		}

		versionPopup.showAtLocation((android.view.View) findViewById(R.id.rl_welcome),
				Gravity.CENTER, 0, 0);
	}

	private long lastBackPressTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// A first press, or any press more than 2000 ms after the last toast, shows the toast
			// and consumes the key. Example: presses at 0 and 1500 ms exit the app; a press at
			// 2500 ms shows the toast again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Tools.showToast(context, R.string.exitClickAgain, Tools.gravityCenter);
				lastBackPressTime = System.currentTimeMillis();
				return true;

			} else
				ManageApplication.getInstance().exitApp();

		}
		return super.onKeyDown(keyCode, event);

	}

	public void loadWelcomeImage() {
		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_welcome);

		welcomeImgName = "welcome.jpg";
		welcomeBitmap = loadBitmap(appDirPath + welcomeImgName);

		// Clearing welcome_img_time when no cached file decodes makes savedImgTime differ from any
		// non-empty server time, so a deleted image is downloaded again.
		if (welcomeBitmap == null) {
			ivWelcome.setImageBitmap(defaultBitmap);
			
			dataHelper.getAppPreferences().edit()
			.putString("welcome_img_time", "")
			.commit();
		}

		else
			ivWelcome.setImageBitmap(welcomeBitmap);

		new GetWelcomeImageTask().execute(new String[] { "getWelcomeImg.action?",
				"" });
		
	}

	public void checkVersion() {
		// Passes this activity, which implements HttpCallback, so the reply comes back through
		// setResult.
		String query = dataHelper.buildVersionQuery();
		new HttpsClient("checkVersion.action?", query, context,
				4000, 1000).start();
	}

	@Override
	public void setResult(String result, String action) {
		try {
			Gson gson = new Gson();
			User user = gson.fromJson(result, User.class);
			if (action.equals("checkVersion.action?")) {
				if (user.getReturnCode() == 0) {
					downloadUrl = user.getToUrl();
					if (StringUtil.isNotEmpty(downloadUrl)) {
						forceUpdateMode = user.getForce();
						versionJson = result;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		}.start();

	}

}
