/*
 * Checks whether a string is null or blank. Both methods trim first, so whitespace-only text
 * counts as empty, and isNotEmpty always returns the opposite of isEmpty.
 */
package com.tellarix.app.util;

public class StringUtil {
	
	/**
	 * 判断字符串不是空或空字符串
	 * @param str
	 * @return
	 */
	public static boolean isNotEmpty(String str){
		return str != null && !"".equals(str.trim());
	}
	
	
	public static boolean isEmpty(String str){
		return str ==null || "".equals(str.trim());
	}

}
