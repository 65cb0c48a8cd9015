/*
 * Describes a long data item by setting its index, its nillable flag, and the type tag "long" on
 * the DataMeta base.
 */
package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是long类型的数据项描述
 */
public class LongDataMeta extends DataMeta {

	/**
	 * @param index
	 * @param nillable
	 */
	public LongDataMeta(int index, boolean nillable) {
		super();
		setIndex(index);
		setNillable(nillable);
		setType( "long" );
	}

}
