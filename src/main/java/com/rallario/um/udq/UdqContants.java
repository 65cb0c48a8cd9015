/*
 * Holds string constants and shared date formats for the query layer. They cover logical operator
 * tokens, placeholder tokens for table and SQL suffixes, value splitters, field and value macros,
 * formatter codes, SQL value type names with a datetime test, DML type names and date patterns.
 */
package com.rallario.um.udq;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class UdqContants {

	
	public static final String LOGICAL_NEGATE = "!";
	public static final String LOGICAL_EQUAL = "=";
	
	/**
	 * One SimpleDateFormat instance is created when the class loads and shared by every caller;
	 * its pattern is the same as DATE_FORMATTER.DATETIME_STD_FORMAT_PATTERN.
	 */
	public static final DateFormat           DATEFORMAT_STD_STR                = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/** Specific for table clause */
	public static final String TABLE_CURR_MONTH_SUFFIX_REGEX = "${curr_month_suffix}";
	
	/**
	 * This is plain token text, not a compiled pattern; in a regular expression the $, { and }
	 * would carry special meaning, so matching it literally needs quoting.
	 */
	public static final String QUERY_SQL_SUFFIX_STARTREGEX = "${suffix}";
	
	/**
	 * These are single-character splitters; '|' is a regular-expression metacharacter, so
	 * String.split needs it escaped, while '&' does not.
	 */
	public static final String FIELD_VALUE_OR_SPLITTER = "|";
	public static final String FIELD_VALUE_AND_SPLITTER = "&";
	
	public static final String DML_UPDATE_WE_PREFIX = "w#";
	
	/**
	 * Each macro is wrapped in # on both sides, so #thisvalue# is not a substring of #thisvalue2#,
	 * and replacing one token leaves the other intact.
	 */
	public static final class REF_MACRO{
		public static final String REF_LV_REGEX = "#thisfield#";
		public static final String REF_RV_REGEX = "#thisvalue#";
		public static final String REF_RV_REGEX2 = "#thisvalue2#";
		public static final String REF_OP_REGEX = "#thisoperator#";
	}
	
	/**
	 * Codes are written as source-2-target pairs, with DTS-2-DTL the reverse of DTL-2-DTS; they
	 * are compared as exact strings.
	 */
	public static final class DFORMATTER{
		public static final String DFORMATTER_DTL2DTS = "DTL-2-DTS";
		public static final String DFORMATTER_DTS2DTL = "DTS-2-DTL";
		public static final String DFORMATTER_TML2TMS = "TML-2-TMS";
	}
	
	/**
	 * SQL value types, including the datetime variants
	 */
	public static final class SQL_TYPE{
		/**
		 * Type names are lower-case strings compared with equals, so "INT" or "Integer" would
		 * match none of them; int and integer are separate entries.
		 */
		public static final String INCREMENT     = "increment";
		public static final String INT           = "int";
		public static final String INTEGER       = "integer";
		public static final String LONG          = "long";
		public static final String FLOAT         = "float";
		public static final String DOUBLE        = "double";
		public static final String NUMERIC       = "numeric";
		public static final String STRING        = "string";
		
		public static final String DATETIME_LONG = "datetimeLong";
		public static final String DATETIME_STRING_YYYYMMDDHHMMSS = "datetimeStringYYYYMMDDHHMMSS";
		public static final String DATETIME_LONG_YYYYMMDDHHMMSS = "datetimeLongYYYYMMDDHHMMSS";
		public static final String DATETIME_LONG_YYYYMMDDHHMM = "datetimeLongYYYYMMDDHHMM";
		public static final String DATETIME_LONG_YYYYMMDDHH = "datetimeLongYYYYMMDDHH";
		public static final String DATETIME_LONG_YYYYMMDD = "datetimeLongYYYYMMDD";
		
		/**
		 * The bare "datetime" name is the seventh value that isDatetimeType accepts.
		 */
		public static final String DATETIME_STRING = "datetime";
		
		/**
		 * True only for the seven datetime types above; numeric, string, increment and null give
		 * false.
		 */
		public static boolean isDatetimeType(String type){
			if(DATETIME_LONG.equals(type) || DATETIME_LONG_YYYYMMDDHHMM.equals(type)
					|| DATETIME_LONG_YYYYMMDDHH.equals(type) || DATETIME_LONG_YYYYMMDD.equals(type)
					|| DATETIME_STRING.equals(type) || DATETIME_STRING_YYYYMMDDHHMMSS.equals(type)
					|| DATETIME_LONG_YYYYMMDDHHMMSS.equals(type)){
				return true;
			}
			return false;
		}
	}
	
	/**
	 * AbstractDmlProcessor.fetchMySql maps these names to a slice's query, update, insert or
	 * delete SQL id, and the match is case-sensitive.
	 */
	public static final class DML_TYPE{
		public static final String INSERT = "insert";
		public static final String UPDATE = "update";
		public static final String DELETE = "delete";
		public static final String SELECT = "select";
	}
	
	/**
	 * Each SimpleDateFormat here is built once at class load and shared; its javadoc gives its
	 * pattern.
	 */
	public static final class DATE_FORMATTER{

		/**
		 * yyyy-MM-dd
		 */
		public static final DateFormat DATEFORMAT_STD_STR_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * yyyyMMddHHmmss
		 */
		public static final DateFormat DATEFORMAT_STD_INTEGER = new SimpleDateFormat("yyyyMMddHHmmss");
		
		/**
		 * YYYYMMDDHHMM
		 */
		public static final DateFormat DATEFORMAT_STD_INTEGER_yyyyMMddHHmm = new SimpleDateFormat("yyyyMMddHHmm");
		
		/**
		 * yyyy-MM-dd HH:mm:ss.SSS
		 */
		public static final DateFormat DATEFORMAT_MILLS_STR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		/**
		 * yyyyMMddHHmmssSSS
		 */
		public static final DateFormat DATEFORMAT_MILLS_INTEGER = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		
		/**
		 * yyyy-MM-dd HH:mm:ss
		 */
		public static final DateFormat DATEFORMAT_STD_STR_yyyyMMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		/**
		 * This is the same pattern as DATEFORMAT_STD_STR_yyyyMMddHHmmss, kept as a string so a new
		 * formatter can be built from it.
		 */
		public static final String DATETIME_STD_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
	}
}
