/*
 * Describes a string data item by storing its index, whether it may be null, and the type tag
 * "string".
 */
package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是String类型的数据项描述
 */
public class StringDataMeta extends DataMeta {

	/**
	 * @param index
	 * @param nillable
	 */
	public StringDataMeta( int index,boolean nillable) {
		super();
		setIndex(index);
		setNillable(nillable);
		setType( "string" );
	}

}
