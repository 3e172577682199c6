/*
 * Gesture-lock view over a 3 by 3 grid of points. Touch events add each point the finger enters,
 * in order and only once; drawing shows rings, filled dots for chosen points, bars between them
 * and one bar to the finger. On release the indices are joined into a digit string and passed to
 * the listener. A caller can keep a first gesture with setTempPassword and compare a second one
 * with verifyTempPassword.
 */
package com.tellarix.app.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tellarix.app.util.MathUtil;
import com.tellarix.app.util.RoundUtil;

/**
 * 九宫格手势密码输入：手指划过的点按顺序记下，松开时以点的序号(0-8)连成的字符串作为密码
 */
public class LocusPassWordView extends View {

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_SELECTED = 0xFF3FA9F5;
	private static final int COLOR_LINE = 0xAA3FA9F5;

	/** 九个点的圆心 */
	private float[] centerX = new float[9];
	private float[] centerY = new float[9];
	/** 点的半径，也是触摸判定的范围 */
	private float pointRadius;
	/** 已选中点的序号，按划过的顺序 */
	private List<Integer> selectedPoints = new ArrayList<Integer>();
	/** 手指当前位置 */
	private float moveX, moveY;
	private boolean isTouching = false;

	/**
	 * Null until setTempPassword is called.
	 */
	private String tempPassword;
	private OnCompleteListener onCompleteListener;

	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public LocusPassWordView(Context context) {
		super(context);
		initPaints();
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		ringPaint.setStyle(Paint.Style.STROKE);
		dotPaint.setStyle(Paint.Style.FILL);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(COLOR_LINE);
	}

	/** 按控件大小计算九宫格：居中的正方形，每格一个点 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h);
		float cell = side / 3;
		// Centers the square grid, e.g. 600 by 800 gives side 600, cell 200, offsetX 0 and offsetY
		// 100.
		float offsetX = (w - side) / 2;
		float offsetY = (h - side) / 2;
		for (int i = 0; i < 9; i++) {
			// Points are numbered row by row: index i sits in column i % 3 and row i / 3, e.g. 5
			// is column 2, row 1.
			centerX[i] = offsetX + cell * (i % 3 + 0.5f);
			centerY[i] = offsetY + cell * (i / 3 + 0.5f);
		}
		// 30% of a cell, e.g. 60 for a cell of 200; centers are a whole cell apart, so neighboring
		// circles never overlap.
		pointRadius = cell * 0.3f;
		// Ring stroke is 8% of the radius but at least 2 pixels.
		ringPaint.setStrokeWidth(Math.max(2, pointRadius * 0.08f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Bars are a quarter of the point radius wide.
		float lineWidth = pointRadius * 0.25f;
		// 已选中点之间的连线
		for (int i = 1; i < selectedPoints.size(); i++) {
			int from = selectedPoints.get(i - 1);
			int to = selectedPoints.get(i);
			drawLine(canvas, centerX[from], centerY[from], centerX[to], centerY[to], lineWidth);
		}
		// 最后一个点到手指的连线
		if (isTouching && selectedPoints.size() > 0) {
			int last = selectedPoints.get(selectedPoints.size() - 1);
			drawLine(canvas, centerX[last], centerY[last], moveX, moveY, lineWidth);
		}
		// Circles are drawn after the bars so they cover the bar ends.
		for (int i = 0; i < 9; i++) {
			boolean selected = selectedPoints.contains(i);
			ringPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			canvas.drawCircle(centerX[i], centerY[i], pointRadius, ringPaint);
			if (selected) {
				dotPaint.setColor(COLOR_SELECTED);
				canvas.drawCircle(centerX[i], centerY[i], pointRadius * 0.35f, dotPaint);
			}
		}
	}

	/** 以起点为原点，把画布转到连线方向，画一段长为两点距离的线条 */
	private void drawLine(Canvas canvas, float x0, float y0, float x1, float y1, float lineWidth) {
		float length = (float) MathUtil.distance(x0, y0, x1, y1);
		float degrees = (float) MathUtil.angleDegrees(y1 - y0, x1 - x0);
		canvas.save();
		canvas.translate(x0, y0);
		canvas.rotate(degrees);
		// With the canvas moved and turned, the bar runs along the x axis from the start point,
		// centered on it across its width.
		canvas.drawRect(0, -lineWidth / 2, length, lineWidth / 2, linePaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		moveX = event.getX();
		moveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts a fresh gesture and drops the previous points.
			selectedPoints.clear();
			isTouching = true;
			selectPoint(moveX, moveY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPoint(moveX, moveY);
			break;
		case MotionEvent.ACTION_UP:
			isTouching = false;
			if (selectedPoints.size() > 0) {
				// The listener must be set before a gesture ends; a gesture that touched no point
				// reports nothing.
				onCompleteListener.onComplete(getPassword());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			break;
		}
		// Redraws on every event so the bar follows the finger.
		invalidate();
		return true;
	}

	/** 手指落在某个点的范围内且该点未选中时，选中它 */
	private void selectPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			// At most one point is added per event, and only where the finger is at that moment;
			// points passed over between two samples are not added.
			if (!selectedPoints.contains(i) && RoundUtil.isInsideCircle(x, y, pointRadius, centerX[i], centerY[i])) {
				selectedPoints.add(i);
				return;
			}
		}
	}

	/** 选中点的序号依次连成的字符串 */
	private String getPassword() {
		StringBuilder sb = new StringBuilder();
		for (int index : selectedPoints) {
			sb.append(index);
		}
		return sb.toString();
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/** 清除已画的手势 */
	public void clearPassword() {
		selectedPoints.clear();
		isTouching = false;
		invalidate();
	}

	/** 本次手势连接的点数 */
	public int getPointCount() {
		return selectedPoints.size();
	}

	/** 记下第一次画的手势，供第二次确认 */
	public void setTempPassword(String password) {
		this.tempPassword = password;
	}

	/** 与第一次画的手势比较 */
	public boolean verifyTempPassword(String password) {
		// password must not be null; false when no first gesture was kept.
		return password.equals(tempPassword);
	}
}
