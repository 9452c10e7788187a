/*
 * Joins string array elements, each wrapped in spaced brackets; a null or empty array yields an
 * empty result.
 */
package com.gartezo.easyweb.office.util;

public class ArrayUtil {
	public static String toString(String[] arr){
		StringBuffer b = new StringBuffer();
		if(arr != null && arr.length > 0){
			for(String s:arr){
				b.append(" [ ");
				b.append(s);
				b.append(" ] ");
			}
		}
		return b.toString();
	}
}
