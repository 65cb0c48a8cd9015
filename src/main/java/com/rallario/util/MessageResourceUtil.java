/*
 * Looks up message text from ResourceBundle property files and fills numbered placeholders such as
 * "{1}" with caller strings. A static registry keyed by bundle base name hands out one shared
 * instance per name and creates it on first request. reloadRegisteredMessageResources rebuilds
 * every registered instance under the same names. Each instance holds one bundle, loaded in its
 * constructor, and every lookup goes through ResourceBundle.getString, so an unknown id throws
 * MissingResourceException. The fixed-arity overloads do plain text replacement from "{1}" up to
 * "{10}" in ascending order, and the Map overload does regex replacement with caller-chosen
 * patterns.
 */
package com.rallario.util;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

public class MessageResourceUtil {
	
	/**
	 * Registry of shared instances keyed by bundle base name; it is read and written only inside
	 * the static synchronized methods. Reload swaps in a whole new map instead of editing this
	 * one, so a caller still holding an old instance keeps its old bundle.
	 */
	private static Map<String, MessageResourceUtil> mrs = new HashMap<String, MessageResourceUtil>();
	
	/**
	 * A name whose bundle cannot be found throws from the constructor before anything is put, so a
	 * failed name is never cached and the next call tries again.
	 */
	public static synchronized MessageResourceUtil getRegisteredMessageResourceUtil(String mrPropertiesFileName) {
		
		MessageResourceUtil mru = mrs.get(mrPropertiesFileName);
		
		if(mru == null) {
			mru = new MessageResourceUtil(mrPropertiesFileName);
			
			mrs.put(mrPropertiesFileName, mru);
		}
		
		return mru;
	}
	
	// Rebuilds every registered bundle and swaps in the new registry.
	public static synchronized void reloadRegisteredMessageResources() {
		
		// The new map is filled completely before it replaces the old one, so if any bundle fails
		// to load, the exception leaves the previous registry in place.
		synchronized(mrs) {
			Map<String, MessageResourceUtil> mrsTmp = new HashMap<String, MessageResourceUtil>();
			
			for(String key: mrs.keySet()) {
				mrsTmp.put(key, new MessageResourceUtil(key));
			}
			
			mrs = mrsTmp;
		}
	}
	
	private ResourceBundle rb = null;
	
	public MessageResourceUtil(String mrPropertiesFileName) {
		// The bundle variant chosen depends on the default locale of the running JVM; a missing
		// bundle throws MissingResourceException.
		rb = ResourceBundle.getBundle(mrPropertiesFileName);
	}
	
	public String getMessageResource(String id) {
		// Returns the raw text, with any "{n}" placeholders left as they are.
		return rb.getString(id);
	}
	
	public String getMessageResource(String id, String localParameter1) {
		String result = null;
		
		// Placeholders are numbered from {1}, and a null argument is inserted as the text "null".
		// For example, "File {1} saved" with "a.txt" gives "File a.txt saved". The argument is
		// inserted as written, "$" and backslash included.
		result = rb.getString(id).replace("{1}", localParameter1 == null ? "null" : localParameter1);
		
		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2) {
		String result = null;
		
		// Placeholders are replaced one at a time in ascending order, so an argument for "{1}"
		// that itself contains "{2}" is replaced again by the second step; a placeholder with no
		// matching argument, such as "{3}" here, stays in the text.
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2);
		
		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3) {
		String result = null;
		
		// A placeholder that appears more than once in the message is filled at every occurrence,
		// since String.replace substitutes all matches.
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3);

		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3, String localParameter4) {
		String result = null;
		// 取出資料
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3)
				   .replace("{4}", localParameter4 == null ? "null" : localParameter4);
		
		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3, String localParameter4, 
			String localParameter5) {
		String result = null;
		
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3)
				   .replace("{4}", localParameter4 == null ? "null" : localParameter4)
				   .replace("{5}", localParameter5 == null ? "null" : localParameter5);
		
		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3, String localParameter4, 
			String localParameter5, String localParameter6) {
		String result = null;
		
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3)
				   .replace("{4}", localParameter4 == null ? "null" : localParameter4)
				   .replace("{5}", localParameter5 == null ? "null" : localParameter5)
				   .replace("{6}", localParameter6 == null ? "null" : localParameter6);
		
		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3, String localParameter4, 
			String localParameter5, String localParameter6, String localParameter7) {
		String result = null;
		
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3)
				   .replace("{4}", localParameter4 == null ? "null" : localParameter4)
				   .replace("{5}", localParameter5 == null ? "null" : localParameter5)
				   .replace("{6}", localParameter6 == null ? "null" : localParameter6)
				   .replace("{7}", localParameter7 == null ? "null" : localParameter7);
		
		return result;
	}
	
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3, String localParameter4, 
			String localParameter5, String localParameter6, String localParameter7, String localParameter8) {
		String result = null;
		
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3)
				   .replace("{4}", localParameter4 == null ? "null" : localParameter4)
				   .replace("{5}", localParameter5 == null ? "null" : localParameter5)
				   .replace("{6}", localParameter6 == null ? "null" : localParameter6)
				   .replace("{7}", localParameter7 == null ? "null" : localParameter7)
				   .replace("{8}", localParameter8 == null ? "null" : localParameter8);
		
		return result;
	}
	/**
	 * "{1}" does not match inside "{10}", because the closing brace must follow the digit directly.
	 */
	public String getMessageResource(String id, String localParameter1, String localParameter2, String localParameter3, String localParameter4, 
									 String localParameter5, String localParameter6, String localParameter7, String localParameter8, 
									 String localParameter9, String localParameter10) {
		
		String result = null;
		
		result = rb.getString(id)
				   .replace("{1}", localParameter1 == null ? "null" : localParameter1)
				   .replace("{2}", localParameter2 == null ? "null" : localParameter2)
				   .replace("{3}", localParameter3 == null ? "null" : localParameter3)
				   .replace("{4}", localParameter4 == null ? "null" : localParameter4)
				   .replace("{5}", localParameter5 == null ? "null" : localParameter5)
				   .replace("{6}", localParameter6 == null ? "null" : localParameter6)
				   .replace("{7}", localParameter7 == null ? "null" : localParameter7)
				   .replace("{8}", localParameter8 == null ? "null" : localParameter8)
				   .replace("{9}", localParameter9 == null ? "null" : localParameter9)
				   .replace("{10}", localParameter10 == null ? "null" : localParameter10);
		
		return result;
	}
	
	/**
	 * Each map key is itself a regular expression matched against the message, so a key must be
	 * "\\{1\\}" to replace "{1}". Values are inserted as written. Keys are applied in the map's
	 * iteration order.
	 */
	public String getMessageResource(String id, Map<String, String> localParameterMap) {
		
		String result = rb.getString(id);
		
		// An empty map returns the message unchanged. Each key's output feeds the next key, so a
		// later pattern can match text an earlier value inserted: with keys "\\{1\\}" then
		// "\\{2\\}" and values "{2}" and "x", the text "{1}" ends up as "x".
		for(String key: localParameterMap.keySet()) {
			String value = localParameterMap.get(key);
			
			// quoteReplacement is what stops replaceAll from reading "$1" or a backslash in a
			// value as a group reference, which would otherwise substitute a group or throw.
			result = result.replaceAll(key, Matcher.quoteReplacement(value == null ? "null" : value));
		}
		
		return result;
	}
}
