/*
 * Declares one transform that maps a row of string cells to a new row.
 */
package com.rallario.tools.d2db.xls2db.processor;

public interface IRowProcessor {

	public String[] process(String[] row);
	
}
