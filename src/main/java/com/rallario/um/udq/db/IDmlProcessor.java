/*
 * Declares the two operations on a slice: a query that returns a table of strings, and a write
 * that returns the count of affected rows.
 */
package com.rallario.um.udq.db;

import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.Slice;

import java.util.List;

/**
 * 
 * DML processor
 *	 
 */
public interface IDmlProcessor {

	String[][] processQuery(Slice cSlice, List<WhereEntity> wes) throws DbProcException;
	
	int processUpdate(Slice cSlice, List<WhereEntity> wes, String dmlType) throws DbProcException;
}
