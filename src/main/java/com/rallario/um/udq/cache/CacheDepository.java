/*
 * Declares a keyed cache that stores any object but hands back a table of strings.
 */
package com.rallario.um.udq.cache;

public interface CacheDepository {
	
	public String[][] getCache(String key);
	
	public void cache(String key, Object data);
}
