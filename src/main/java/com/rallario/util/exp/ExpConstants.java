/*
 * Holds the string tokens the expression evaluator looks for: comparison and logical operators,
 * brackets, quotes, the ${...} placeholder delimiters and the true/false results. It also holds
 * regex-escaped forms of some of these for use with replaceAll or split.
 */
package com.rallario.util.exp;

public class ExpConstants {
	
	public final static String LOGICAL_NEGATE = "!";
	public final static String LOGICAL_EQUAL = "=";
	public final static String LOGICAL_THAN = ">";
	public final static String LOGICAL_THANOREQUAL = ">=";
	public final static String LOGICAL_LESSTHAN = "<";
	public final static String LOGICAL_LESSOREQUAL = "<=";
	public final static String LOGICAL_AND = "and";
	public final static String LOGICAL_LIKE = "like";
	public final static String LOGICAL_IN = "in";
	public final static String LOGICAL_OR = "or";
	public final static String LOGICAL_PERCENT = "%";
	
	public final static String LEFT_BRACKETS = "(";
	public final static String RIGHT_BRACKETS = ")";
	public final static String SINGLE_QUOTATION_MARKS = "'";
	
	public final static String LEFT_BRACES = "${";
	public final static String RIGHT_BRACES = "}";
	
	public static final String EXP_PARAM_TRUE = "true";
	public static final String EXP_PARAM_FALSE = "false";
	public static final String EXP_PARAM_KEY = "key";
	/**
	 * ExpUltra replaces the literal key in this pattern with a parameter name, so the name a
	 * yields \$\{a\}.
	 */
	public static final String EXP_PARAM_KEY_REGEX = "\\$\\{key\\}";
	public static final String EXP_PARAM_LEFT_REGEX = "\\$\\{";
	public static final String EXP_PARAM_RIGHT_REGEX = "\\}";
	public static final String RIGHT_LINUX_BRACKETS = "\\)";
	public static final String LEFT_LINUX_BRACKETS = "\\(";
}
