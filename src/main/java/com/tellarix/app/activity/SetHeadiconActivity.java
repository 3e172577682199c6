/*
 * Lets the user replace their avatar by picking a gallery image or taking a photo, cropping it to
 * a square, saving it to external storage and uploading it. Gallery and camera results come back
 * to onActivityResult, which routes them by request code into cropImage and then into
 * handleCropResult. The upload runs on a background thread through HttpsClient, which reports back
 * to setResult. Every UI change goes through handler by code: 1 shows the dialog, 2 shows the new
 * icon, 3 shows a failure toast. tempFile and iconBitmap are shared between the crop step, the
 * upload and the result callback.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.tellarix.app.R;
import com.tellarix.app.entity.User;
import com.tellarix.app.net.HttpCallback;
import com.tellarix.app.net.HttpsClient;
import com.tellarix.app.net.NetState;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.DataHelper;
import com.tellarix.app.util.MD5Utils;
import com.tellarix.app.util.StringUtil;
import com.tellarix.app.util.Tools;
import com.tellarix.app.view.CircleImageView;
import com.tellarix.app.view.DefineLoadingDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

public class SetHeadiconActivity extends BaseActivity implements HttpCallback {

	SetHeadiconActivity activity;
	private ActionBarUtil actionBar;
	DataHelper dataHelper;
	CircleImageView headIcon;

	DefineLoadingDialog loadingDialog;
	File tempFile;

	String message;

	Bitmap iconBitmap;

	/**
	 * Built on the thread that creates the activity, so the background threads post codes here
	 * instead of touching views directly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1: // 显示加载框

				loadingDialog = new DefineLoadingDialog(activity, "正在上传");
				loadingDialog.show();

				break;

			case 2: // 操作成功

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Uses the same scale rule as initView, and shows the freshly cropped iconBitmap
				// instead of reading it back from disk.
				int height = Tools.getScreenHeight(activity);
				float scale = 1.2f;
				if (height <= 1000) {
					scale = 1.0f;
				}
				Bitmap bitmap = Tools.scaleBitmap(iconBitmap, scale);
				if (bitmap != null) {
					headIcon.setImageBitmap(bitmap);
				}

				break;

			case 3: // 网络访问失败

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// With no connection the generic network toast is shown and any stored message is
				// skipped.
				if (!NetState.isNetworkAvailable(activity)) {
					Tools.showToast(activity, R.string.checkNetIsConn);
					return;
				}
				if (StringUtil.isNotEmpty(message)) {
					// Messages containing this phrase use the default toast position; all others
					// are centered.
					if (message.contains("网络不给力")) {
						Tools.showToast(activity, message);
					} else {
						Tools.showToast(activity, message, Tools.gravityCenter);
					}
				}

				break;

			}
		}
	};

	/**
	 * Reads the bitmap that the crop activity returns inline under "data", which cropImage asks
	 * for with return-data. It writes the bitmap to btct/temp2.png, rewrites that file with the
	 * result of Tools.decodeScaledBitmap, then uploads it off the main thread. If external storage
	 * is not mounted nothing happens. Any exception sets a failure message and sends handler code
	 * 3.
	 */
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			iconBitmap = (Bitmap) extras.getParcelable("data");
			if (iconBitmap != null) {
				try {
					// 判断手机SD是否可用
					boolean sdCardExist = Environment.getExternalStorageState()
							.equals(Environment.MEDIA_MOUNTED);
					if (sdCardExist) {// 有SD卡

						// 首先把图像保存到临时文件
						String filePath = Environment
								.getExternalStorageDirectory() + "/btct/temp2.png";
						tempFile = new File(filePath);
						// Creates the btct directory on first use so that opening the output
						// stream does not fail.
						if (!tempFile.getParentFile().exists()) {
							tempFile.getParentFile().mkdirs();
						}
						// Written once so decodeScaledBitmap can read it from the path, then
						// overwritten below at the same path with the scaled result.
						FileOutputStream fos = new FileOutputStream(filePath);
						iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 把位图的压缩信息写入到一个指定的输出流中
						fos.close();

						// 预处理图片
						Bitmap scaledImage = Tools.decodeScaledBitmap(filePath,
								activity);
						// 写入文件
						fos = new FileOutputStream(filePath);
						scaledImage.compress(Bitmap.CompressFormat.PNG, 100, fos);

						fos.close();

						// The network call runs off the main thread; the reply arrives in
						// setResult with the action uploadUserHead.action?.
						new Thread() {

							@Override
							public void run() {

								// 显示加载提示框
								handler.sendEmptyMessage(1);

								// 上传图像
								String signInfo = MD5Utils
										.md5(dataHelper.getUserId() + "&"
												+ "SIGN_KEY_PLACEHOLDER");
								// signInfo is the MD5 of the user id and a fixed suffix joined by
								// '&', and it is sent alongside the plain user id.
								String queryString = "userId="
										+ dataHelper.getUserId()
										+ "&signInfo=" + signInfo;
								// 上传头像
								new HttpsClient("uploadUserHead.action?",
										queryString, activity).upload(
										"filedata", tempFile);

							}

						}.start();

					}
				} catch (Exception e) {
					e.printStackTrace();
					message = "操作失败";
					handler.sendEmptyMessage(3);
				}

			}
		}
	}

	public void initView() {
		actionBar = new ActionBarUtil(activity);
		actionBar.initTitleBar("设置头像");

		// Must be set before any upload, because the upload thread and setResult both read the
		// user id from it.
		dataHelper = DataHelper.getInstance(activity);

		// 头像
		headIcon = (CircleImageView) findViewById(R.id.iv_headicon);
		// 2、显示用户头像
		int height = Tools.getScreenHeight(activity);

		// Screens at most 1000 px tall use 1.0; for example, a height of 960 gives 1.0 and 1920
		// gives 1.2.
		float scale = 1.2f; // 缩放倍数

		if (height <= 1000) {
			scale = 1.0f;
		}

		//加载用户头像
		Bitmap bitmap = Tools
				.loadUserIcon(dataHelper.getUserPreferences(), scale);

		if (bitmap != null) {
			headIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Asks for a 1:1 crop at 150×150 with the image returned in the result extras, which
	 * handleCropResult reads. Request code 3 routes the result there.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 from select_photo, 2 from take_photo and 3 from cropImage;
		// resultCode is not consulted.
		switch (requestCode) {
		case 1:
			// 相册中选择
			if (data != null) {
				cropImage(data.getData());
			}
			break;
		case 2:
			// 拍照
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/btct/temp_photo.jpg");
			// take_photo deletes this file before capture, so it exists only when the camera has
			// written a new photo.
			if (temp.exists()) {
				cropImage(Uri.fromFile(temp));// 裁剪照片
			}
			break;
		case 3:
			// 取得裁剪后的图片
			if (data != null) {
				handleCropResult(data);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before initView, which passes activity to ActionBarUtil, DataHelper and Tools.
		activity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_headicon);

		initView();
	}

	public void select_photo(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Callback from HttpsClient. An empty result means no response; otherwise the JSON is parsed
	 * as a User, and returnCode 0 marks success. Handler codes are sent from short-lived threads
	 * and are handled on the main thread.
	 */
	@Override
	public void setResult(String result, String action) {

		// 当返回为空时，网络异常
		message = "";
		if (StringUtil.isEmpty(result)) {
			message = getResources().getString(R.string.checkNetIsConn);
			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(3);
				}
			}.start();
		} else {
			Gson gson = new Gson();
			final User user = gson.fromJson(result, User.class);

			// 上传图片
			if (action.equals("uploadUserHead.action?")) {

				if (user.getReturnCode() == 0) { // 上传成功

					new Thread() {
						@Override
						public void run() {
							handler.sendEmptyMessage(2);
						}
					}.start();

					// 将文件重命名
					String md5Value = MD5Utils.md5(dataHelper.getUserId());
					// 得到新文件命名
					String newIconName = md5Value + ".png";

					// On success the uploaded temp file is renamed to btct/<md5 of user id>.png,
					// and that name is stored in preferences under user_icon_name.
					String newFilePath = Environment
							.getExternalStorageDirectory()
							+ "/btct/"
							+ newIconName;
					if (tempFile.exists()) {
						File newFile = new File(newFilePath);
						tempFile.renameTo(newFile);

						dataHelper.getUserPreferences().edit()
								.putString("user_icon_name", newIconName).commit();
					}

				} else {

					message = "操作失败：" + user.getMsg();
					new Thread() {
						@Override
						public void run() {
							handler.sendEmptyMessage(3);
						}
					}.start();

					// 删除临时文件
					if (tempFile.exists()) {
						// After a server-side failure the temp file is removed, so the next crop
						// starts fresh.
						tempFile.delete();
					}

				}

			}

		}
	}

	/**
	 * Deletes any earlier photo first, so the exists() check in onActivityResult reflects only
	 * this capture. The camera writes to this path through EXTRA_OUTPUT.
	 */
	public void take_photo(View view) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File temp = new File(Environment.getExternalStorageDirectory()
				+ "/btct/temp_photo.jpg");
		if (temp.exists()) {
			temp.delete();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		startActivityForResult(intent, 2);

		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

}
