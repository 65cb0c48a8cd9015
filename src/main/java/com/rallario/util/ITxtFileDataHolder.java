/*
 * Contract for storing a string table or a single string under a filename, returning success.
 */
package com.rallario.util;

public interface ITxtFileDataHolder {

	public boolean store(String[][] data,String filename);
	public boolean store(String data,String filename);
	
	
	
}
