/*
 * Describes an int data item by recording its position, whether a null value is allowed, and the
 * type tag "int".
 */
package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是int类型的数据项描述
 */
public class IntDataMeta extends DataMeta {

	/**
	 * @param index
	 * @param nillable
	 */
	public IntDataMeta(int index, boolean nillable) {
		super();
		setIndex(index);
		setNillable(nillable);
		setType( "int" );
	}

}
