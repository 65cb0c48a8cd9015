/*
 * Collects named values for a script run; a repeated key replaces the earlier value, and getVarMap
 * hands out the live map.
 */
package com.rallario.um.bsh;

import java.util.HashMap;
import java.util.Map;

public class BshVariables {

	private Map<String, Object> varMap = new HashMap<String, Object>();
	
	public void set(String key, Object value){
		varMap.put(key, value);
	}

	public Map<String, Object> getVarMap() {
		return varMap;
	}
	
}
