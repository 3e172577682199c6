package com.tellarix.app.util;

/**
 * 数学计算类
 *
 */
public class MathUtil {
	
	/**
	 * Arguments go to atan2 swapped, so the angle is measured from the positive y axis: (1, 0)
	 * gives 90 and (0, 1) gives 0; range -180..180.
	 */
	public static double angleDegrees(double x, double y) {
		return Math.toDegrees(Math.atan2(x, y));
	}
	
	/**
	 * 求两点之间的距离  
	 * @param x0
	 * @param y0
	 * @param x1
	 * @param y1
	 * @return
	 */
	public static double distance(double x0, double y0, double x1, double y1) {
		return Math.sqrt(
				(Math.abs(x0 - x1) * Math.abs(x0 - x1))+ (Math.abs(y0 - y1) * Math.abs(y0 - y1)));
		}
	
	
	
	
}
