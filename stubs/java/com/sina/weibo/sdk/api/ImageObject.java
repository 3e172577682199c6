/*
 * Stand-in for the Sina Weibo SDK's ImageObject, kept small: the image of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap bitmap;

	/**
	 * Keeps the Bitmap itself; the SDK stores compressed bytes.
	 */
	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
