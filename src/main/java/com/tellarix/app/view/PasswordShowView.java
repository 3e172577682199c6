/*
 * Draws a 3×3 grid of circles in the largest centred square, filled in blue for the points named
 * in a digit string and outlined in grey for the rest.
 */
package com.tellarix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的九宫格小预览：密码串(点的序号0-8)中的点画成实心
 */
public class PasswordShowView extends View {

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_SELECTED = 0xFF3FA9F5;

	private boolean[] selected = new boolean[9];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PasswordShowView(Context context) {
		super(context);
	}

	public PasswordShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置要显示的手势，""为全部未选中；调用者随后invalidate() */
	public void setResult(String password) {
		// A new array on each call keeps points of an earlier pattern from staying lit. Each
		// character must be '0' to '8' (for example "0125" lights 0, 1, 2 and 5); any other
		// character indexes outside the array.
		selected = new boolean[9];
		for (int i = 0; i < password.length(); i++) {
			selected[password.charAt(i) - '0'] = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For a 300×400 view: side 300, cell 100, offsetY 50, radius 30, stroke 6, and point 5
		// (column 2, row 1) is centred at (250, 200).
		float side = Math.min(getWidth(), getHeight());
		float cell = side / 3;
		float offsetX = (getWidth() - side) / 2;
		float offsetY = (getHeight() - side) / 2;
		float radius = cell * 0.3f;
		paint.setStrokeWidth(Math.max(1, radius * 0.2f));
		for (int i = 0; i < 9; i++) {
			float cx = offsetX + cell * (i % 3 + 0.5f);
			float cy = offsetY + cell * (i / 3 + 0.5f);
			if (selected[i]) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(COLOR_SELECTED);
			} else {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(COLOR_NORMAL);
			}
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
