/*
 * Shares a webpage to WeChat as a chat message or a timeline post, with a 115x80 PNG thumbnail
 * made from the caller's bitmap. shareWebpage builds the media message, compresses the thumbnail
 * through compressToPng and sends the request with a "webpage"-prefixed timestamp id.
 * isPackageInstalled checks an app's presence through the activity's package manager.
 */
package com.tellarix.app.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WXUtil {
	private IWXAPI api;
	private Activity activity = null;
	/** 缩略图的高度，单位px **/
	private final int thumbHeight = 80;
	/** 缩略图的宽度，单位px **/
	private final int thumbWidth = 115;

	public WXUtil(Activity activity, IWXAPI iwxApi) {
		super();
		this.activity = activity;
		api = iwxApi;
	}

	/**
	 * 
	 * 描述：
	 * 
	 * 压缩图片格式为png.
	 * 
	 */
	public static byte[] compressToPng(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the bitmap must not already be
		// recycled.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compression, when the bytes are already in the stream.
		if (needRecycle) {
			bmp.recycle();

		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 生成唯一的传播请求ID
	 */
	private String buildTransactionId(String type) {
		// E.g. "webpage" followed by the current millisecond time.
		return ((type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis());

	}

	/**
	 * 
	 * 描述：分享网页
	 * 
	 * @param url
	 * @param title
	 * @param desc
	 *            分享内容
	 * @param bitmap
	 *            分享的网页图片
	 * @param isWechatTimeline
	 *            是否是朋友圈
	 */
	public void shareWebpage(final String url, final String title,
			final String desc, final Bitmap bitmap,
			final boolean isWechatTimeline) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		// Over 41 characters keeps only the first 40, with no ellipsis.
		if (desc.length() > 41) {
			msg.description = desc.substring(0, 40);
		} else {
			msg.description = desc;
		}

		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbWidth,
				thumbHeight, true);
		// Recycled only when it is a new copy, not the caller's own bitmap.
		msg.thumbData = compressToPng(thumb, thumb != bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("webpage");
		req.message = msg;
		// True posts to the timeline, false sends to a chat session.
		if (isWechatTimeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
	}

	/**
	 * 判断手机是否安装了指定的应用 true时 已安装 false时 未安装
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isPackageInstalled(String packageName) {
		try {
			// A missing package throws NameNotFoundException, caught here so the result is false.
			PackageInfo pi = activity.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
