/*
 * Formats and parses dates with a SimpleDateFormat pattern chosen by an enum value; each call
 * builds a new formatter from getFormat.
 */
package com.gartezo.easyweb.office.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	public enum TYPE{DATE,DATE_TIME,TIME,DATE_HOUR_END,DATE_MINUTES_END,DATE_MONTH_END,DATE_YEAR_END}
	public static String getFormat(TYPE type){
		// A null or unmatched type falls back to this date-only pattern, so DATE_YEAR_END gives
		// yyyy while null gives yyyy-MM-dd.
		String format = "yyyy-MM-dd";
		if(type == TYPE.DATE){
			format = "yyyy-MM-dd";
		}else if (type == TYPE.DATE_TIME){
			format = "yyyy-MM-dd HH:mm:ss";
		}else if (type == TYPE.TIME){
			format = "HH:mm:ss";
		}else if (type == TYPE.DATE_HOUR_END){
			format = "yyyy-MM-dd HH";
		}else if (type == TYPE.DATE_MINUTES_END){
			format = "yyyy-MM-dd HH:mm";
		}else if (type == TYPE.DATE_MONTH_END){
			format = "yyyy-MM";
		}else if (type == TYPE.DATE_YEAR_END){
			format = "yyyy";
		}
		return format;
	}
	public static String formatDate(Date date,TYPE type){
		DateFormat format = new SimpleDateFormat(getFormat(type));
		return format.format(date);
	}
	public static Date parseDate(String sDate,TYPE type){
		DateFormat format = new SimpleDateFormat(getFormat(type));
		Date date = null;
		// A string that does not fit the pattern is printed as an error and null is returned, so
		// callers must check for null.
		try {
			date = format.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
		
	}
}
