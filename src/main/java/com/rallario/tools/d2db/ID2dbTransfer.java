/*
 * Saves loaded data to the database and returns an int result.
 */
package com.rallario.tools.d2db;

import com.rallario.um.exception.DataOperationException;

public interface ID2dbTransfer {
	public int saveToDb() throws DataOperationException;
}
