/*
 * Static helpers shared across the app: one reused toast, screen size lookups, decimal formatting
 * and rounding of numeric strings, package version and meta-data reads, a click debounce, a
 * bitcoin address check, and bitmap loading from a file, the network or the user's saved icon. The
 * toast and the last-click time are static state shared by every caller, so each call sees the
 * effects of earlier ones. The arithmetic helpers round with BigDecimal and then format through
 * the two DecimalFormat helpers, and the bitmap loaders reuse scaleBitmap and the screen-size
 * getters.
 */
package com.tellarix.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class Tools {
	/**
	 * Passing this value as the gravity argument of showToast centres the toast; any other value
	 * leaves the shared toast's gravity as it was.
	 */
	public static int gravityCenter = 1;

	/**
	 * One Toast is reused so that repeated calls replace the visible text instead of queuing new
	 * toasts. It holds the application's context, not that of the screen that first showed it.
	 */
	public static Toast toast = null;

	// 显示底部对齐的Toast
	public static void showToast(final Context context, final int content) {
		String body = context.getResources().getString(content);
		// The first call creates the toast; later calls only swap its text, so a toast still on
		// screen updates in place.
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), body, Toast.LENGTH_SHORT);
		} else {
			toast.setText(body);
		}
		// Bottom gravity with a 120 px offset is set on every call, which also undoes a centring
		// left by a gravity overload.
		toast.setGravity(Gravity.BOTTOM, 0, 120);
		toast.show();
	}

	// 显示相应对齐的Toast
	public static void showToast(final Context context, final int content,
			final int gravity) {
		String body = context.getResources().getString(content);
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), body, Toast.LENGTH_SHORT);
		} else {
			toast.setText(body);
		}

		// Without a match the toast keeps whatever gravity an earlier call set, so it may still be
		// bottom-aligned or centred.
		if (gravity == gravityCenter)
			toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	// 显示底部对齐的Toast
	public static void showToast(final Context context, final String content) {
		String body = content;
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), body, Toast.LENGTH_SHORT);
		} else {
			toast.setText(body);
		}
		toast.setGravity(Gravity.BOTTOM, 0, 120);
		toast.show();
	}

	// 显示相应对齐的Toast
	public static void showToast(final Context context, final String content,
			final int gravity) {
		String body = content;
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), body, Toast.LENGTH_SHORT);
		} else {
			toast.setText(body);
		}

		if (gravity == gravityCenter)
			toast.setGravity(Gravity.CENTER, 0, 0);

		toast.show();
	}

	public static int getScreenWidth(Activity activity) {
		// Size in pixels of the activity's default display.
		return activity.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * 双精度四舍五入保留2位小数
	 */
	public static String formatTwoDecimals(double d) {
		// Always one integer digit and exactly two fraction digits, no grouping; DecimalFormat
		// rounds half-even in the default locale's symbols, e.g. 1234.5 gives "1234.50".
		DecimalFormat df = new DecimalFormat("###0.00");
		return df.format(d);
	}
 
	/**
	 * 双精度四舍五入保留8位小数
	 */
	public static String formatEightDecimals(double d) {
		DecimalFormat df = new DecimalFormat("###0.00000000");
		return df.format(d);
	}

	/**
	 * 获取app的版本号
	 */
	public static String getAppVersion(Context context) {
		// Returned only when the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}

	/**
	 * 读取应用meta-data中的字符串值
	 */
	public static String getMetaDataString(Context context, String key) {
		String value = null;
		if (context == null || key == null)
			return null;

		try {

			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			Bundle bundleMetaData = null;
			if (appInfo != null) {
				bundleMetaData = appInfo.metaData;
			}
			if (bundleMetaData != null) {
				// Bundle.getString yields null when the key is absent or its value is not a
				// String, e.g. a purely numeric meta-data value.
				value = bundleMetaData.getString(key);
			}

		} catch (PackageManager.NameNotFoundException e) {
		}

		return value;
	}

	/**
	 * 去掉字符串尾部多余的0
	 */
	public static String trimTrailingZeros(String n) {
		// A dot at index 0, as in ".50", is left untouched; "12.500" becomes "12.5" and "3.000"
		// becomes "3." then "3".
		if (n.indexOf(".") > 0) {
			// 去掉多余的0
			n = n.replaceAll("0+?$", "");
			// 如最后一位是.则去掉
			n = n.replaceAll("[.]$", "");
		}
		return n;
	}

	/**
	 * 除法（保留八位小数）
	 */
	public static String divideAndFormat8(String amount, double divisor,
			final Context context) {
		// Any parse failure returns this, which has a different shape from the eight-decimal
		// success result.
		String backString = "0.0";
		try {
			// Example: "1.5" with divisor 3 gives 0.5, formatted as "0.50000000"; a zero divisor
			// yields Infinity or NaN rather than throwing.
			double dou = Double.parseDouble(amount) / divisor;
			BigDecimal big = new BigDecimal(dou);
			double resultdouble = big
					.setScale(8, BigDecimal.ROUND_HALF_UP)
					.doubleValue();

			backString = formatEightDecimals(resultdouble);
		} catch (Exception e) {
		}
		return backString;
	}

	/**
	 * 乘法（保留2位小数）
	 */
	public static String multiplyAndFormat2(String amount,
			double multiplier, final Context context) {
		String backString = "0.0";
		try {
			// Example: "2.345" times 100 gives about 234.5, rounded half-up to two places and
			// formatted as "234.50".
			double dou = Double.parseDouble(amount) * multiplier;
			BigDecimal big = new BigDecimal(dou);
			double resultdouble = big
					.setScale(2, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			
			backString = formatTwoDecimals(resultdouble);
		} catch (Exception e) {
		}
		return backString;
	}

	/**
	 * 重复点击
	 */
	private static long lastClickTime;

	public static boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastClickTime;
		// Taps within 600 ms of the last accepted tap count as repeats and do not move the
		// timestamp, so a burst is measured from its first tap; an elapsed time of zero or less is
		// accepted.
		if (0 < elapsed && elapsed < 600) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 缩放图像
	 */
	public static Bitmap scaleBitmap(Bitmap origin, float ratio) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(final String filename) {
		return new File(filename).exists();
	}

	public static boolean isBitcoinAddress(final String text) {
		boolean valid = false;
		if (text.length() < 27)
			return valid;
		if (text.length() >= 27 && text.length() <= 34) {
			if (Pattern.matches("^[13][a-zA-Z0-9][^0Il]{26,33}$", text)) {
				valid = true;
			}
		} else {
			// bitcoin:qrcode
			String[] uriParts = text.split(":", 2);
			if (uriParts.length >= 2 && uriParts[0].equals("bitcoin")) {
				// ?amount=1.2&label=baozi
				String[] addressParts = uriParts[1].split("[?]", 2);
				if (addressParts[0].length() >= 27 || addressParts[0].length() <= 34) {
					if (Pattern.matches("^[13][a-zA-Z0-9][^0Il]{26,33}$",
							addressParts[0])) {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	// 读取用户头像
	public static Bitmap loadUserIcon(SharedPreferences preferences,
			float scale) {
		Bitmap bitmap = null;
		// The file name is stored in preferences; the file itself lives under the external storage
		// "btct" folder.
		String user_icon_name = preferences.getString("user_icon_name", "");
		if (StringUtil.isNotEmpty(user_icon_name)) {
			String path = Environment.getExternalStorageDirectory() + "/"
					+ "btct/" + user_icon_name;
			File file = new File(path);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null) {
					return scaleBitmap(bitmap, scale);
				}
			}
		}
		// Null when no name is stored, the file is missing or decoding fails.
		return bitmap;
	}

	public static Bitmap downloadBitmap(String url, int towidth, boolean crop) {
		Bitmap bitmap = null;
		try {
			URL httpUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) httpUrl
					.openConnection();
			conn.setDoInput(true);
			// Two seconds to connect and ten to read; only a 200 response is decoded, any other
			// code returns null.
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			conn.connect();
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream is = conn.getInputStream();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel instead of four and drops alpha.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(is, null, opt);

				if (bitmap != null && crop) {

					int srcWidth = bitmap.getWidth();
					int srcHeight = bitmap.getHeight();

					// Crop, not scale: e.g. an 800x600 image with towidth 400 keeps the top-left
					// 400x300 region; a non-positive towidth skips cropping.
					towidth = (towidth > srcWidth) ? srcWidth : towidth;
					int toheight = srcHeight * towidth / srcWidth;

					if (towidth>0&&toheight>0) {
						bitmap=Bitmap.createBitmap(bitmap, 0, 0, towidth, toheight);
					}
				}

				is.close();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller gets null or whatever was decoded before the
			// error.
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 智能decodeBitmap。防止OOM
	 */
	public static Bitmap decodeScaledBitmap(String imagePath,
			Activity activity) {
		// 屏幕的宽
		int maxWidth = Tools.getScreenWidth(activity);
		int maxHeight = Tools.getScreenWidth(activity);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		int inSampleSize = 1;
		if (srcWidth > srcHeight) {
			if (srcWidth > maxWidth) {
				// Integer division: a 3000x2000 image on a 1080 px wide screen gives 2; the
				// decoder rounds the sample size down to a power of two.
				inSampleSize = srcWidth / maxWidth;
			}
		} else {
			if (srcHeight > maxHeight) {
				inSampleSize = srcHeight / maxHeight;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;

		return BitmapFactory.decodeFile(imagePath, options);
	}
}
