/*
 * Clips the image to a rounded rectangle that covers the whole view, with the 8 dp radius turned
 * into pixels on every draw.
 */
package com.tellarix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角ImageView（头像）
 */
public class RoundCornerImageView extends ImageView {

	/** 圆角半径，dp */
	private static final float CORNER_RADIUS_DP = 8;

	private Path clipPath = new Path();
	private RectF rect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving before the clip and restoring after it keeps the clip off anything drawn later on
		// this canvas; at density 2 the corners are 16 px.
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
