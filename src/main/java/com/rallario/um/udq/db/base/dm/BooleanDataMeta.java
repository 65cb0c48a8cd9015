/*
 * Describes a boolean data item by recording its index, whether it may be null, and the type tag
 * "boolean".
 */
package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是boolean类型的数据项描述
 */
public class BooleanDataMeta extends DataMeta {
	/**
	 * @param index
	 * @param nillable
	 */
	public BooleanDataMeta( int index,boolean nillable) {
		super();
		setIndex(index);
		setNillable(nillable);
		setType( "boolean" );
	}

}
