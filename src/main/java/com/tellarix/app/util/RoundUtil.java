package com.tellarix.app.util;

public class RoundUtil {
	/**
	 * A point exactly on the edge counts as outside.
	 */
	public static boolean isInsideCircle(float x, float y,float radius, float centerX, float centerY) {
		return( Math.sqrt(( (x - centerX)*(x - centerX) )+ ( (y - centerY)*(y - centerY) )) < radius );
	}
	
	
}
