package com.tellarix.app.util;

public class RoundUtil {
	/**
	 * editZ is the radius; a point exactly on the edge counts as outside.
	 */
	public static boolean isInsideCircle(float editX, float editY,float editZ, float centerX, float centerY) {
		return( Math.sqrt(( (editX - centerX)*(editX - centerX) )+ ( (editY - centerY)*(editY - centerY) )) < editZ );
	}
	
	
}
