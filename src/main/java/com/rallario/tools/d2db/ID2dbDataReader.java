/*
 * Loads a spec through the given helper and returns it filled with data.
 */
package com.rallario.tools.d2db;

import com.rallario.um.exception.DataOperationException;

public interface ID2dbDataReader
{
	public D2dbFiles read( D2dbSpecHelper spechelper ) throws DataOperationException;
}
