/*
 * Shared SQL column type strings for text and whole-number columns.
 */
package com.rallario.tools.d2db;

public class D2dbConstants {

	public final static String SQLTYPE_STRING="varchar(100)";			//string
	public final static String SQLTYPE_NUMERIC="numeric(10,0)";			//java long

	
}
