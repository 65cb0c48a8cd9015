package com.rallario.um.kv;

import java.util.Map;

/**
 * One entry of a key-value group; addins are its extra named values.
 */
public class KvEntity {

	private String key;
	
	private String value;
	
	private Map<String, String> addins;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Map<String, String> getAddins() {
		return addins;
	}

	public void setAddins(Map<String, String> addins) {
		this.addins = addins;
	}
	
}
