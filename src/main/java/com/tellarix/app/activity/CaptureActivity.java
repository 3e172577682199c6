/*
 * Lets the user pick an image from the system content picker and reads a QR code from it with
 * ZXing. onCreate opens the picker, and onActivityResult passes the chosen Uri to decode. The
 * decoded text goes into the static lastScanResult, and the screen then either opens PayActivity
 * or just closes, depending on how it was started.
 */
package com.tellarix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.tellarix.app.R;
import com.tellarix.app.decoding.FinishListener;
import com.tellarix.app.util.ActionBarUtil;
import com.tellarix.app.util.RGBLuminanceSource;
import com.tellarix.app.util.Tools;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码。摄像头是设备，这里的替代是从相册选一张二维码图片，用ZXing识别。
 * 从主界面打开时识别后进入付款页；付款页标题栏打开时（action "PayActivityOpenCamera"）识别后直接返回。
 * PayActivity.onResume取走lastScanResult。
 */
public class CaptureActivity extends BaseActivity {

	/** 最近一次识别出的内容 */
	public static String lastScanResult = "";

	/**
	 * Request code that ties the picker result back to this screen in onActivityResult.
	 */
	static final int PICK_IMAGE = 1;
	// A picked photo is sampled down so its longer side is about this many pixels.
	static final int MAX_SIDE = 1024;

	CaptureActivity self;
	private ActionBarUtil actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		self = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		actionBar = new ActionBarUtil(this);
		actionBar.initTitleBar("扫一扫");
		// After a recreation the picker is already open.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE) {
			return;
		}
		// A cancelled pick, or a result without a Uri, closes the screen without a message.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			Tools.showToast(self, "未能识别图片中的二维码", Tools.gravityCenter);
			new FinishListener(self).run();
			return;
		}
		lastScanResult = text;
		// Started with action "PayActivityOpenCamera", the screen just closes, because the pay
		// screen underneath reads lastScanResult itself.
		if (!"PayActivityOpenCamera".equals(getIntent().getAction())) {
			startActivity(new Intent(self, PayActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		finish();
	}

	/**
	 * The QR code's text, or null when the image cannot be opened or holds no readable code.
	 */
	private String decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size and loads no pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample size while the longer side divided by it (integer division) is
			// above 1024. For a 4000x3000 photo this gives 4000, then 2000, then 1000, so sample
			// is 4 and about 1000x750 is decoded.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// BitmapFactory returns null when the data is not a decodable image.
			if (bitmap == null) {
				return null;
			}
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap)));
			Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
			// TRY_HARDER makes ZXing search the image more thoroughly, and CHARACTER_SET tells it
			// how to turn the code's bytes into text.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (Exception e) {
			// NotFoundException and friends: nothing readable
			return null;
		}
	}
}
