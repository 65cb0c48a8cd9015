package com.rallario.um.udq.db;

import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.Slice;

import java.util.List;

/**
 * 
 * SQL Machine 
 *	 
 */
public interface ISqlMachine {

	/** machine */
	String machine(Slice curerntSlice, List<WhereEntity> wes, String sql) throws Exception;
}
