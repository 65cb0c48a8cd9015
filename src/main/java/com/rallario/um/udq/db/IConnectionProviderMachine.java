package com.rallario.um.udq.db;

import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.Slice;

import java.util.List;

/**
 * 
 * Connection Provider Machine
 *
 */
public interface IConnectionProviderMachine {

	/** machine */
	String machine(Slice curerntSlice, List<WhereEntity> wes);
}
