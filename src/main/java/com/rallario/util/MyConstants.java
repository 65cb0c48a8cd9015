/*
 * Holds shared date formatters and one pattern string for turning dates into text and back.
 */
package com.rallario.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class MyConstants {

	public final static class DATE_FORMATTER {
		public final static DateFormat YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Digits only, with no separators: this gives 14 characters, the yyyyMMddHHmm formatter 12
		 * and the SSS variant 17; HH is the 0 to 23 hour.
		 */
		public final static DateFormat YYYYMMDDHHMMSS2 = new SimpleDateFormat("yyyyMMddHHmmss");
		public final static DateFormat YYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		public final static DateFormat DATEFORMAT_STD_INTEGER_yyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm");
		public final static DateFormat YYYYMMDDHHMMSSSSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		public final static DateFormat YYYYMMDDHHMMSSSSS2 = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		public final static String DATETIME_STD_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	}
}
