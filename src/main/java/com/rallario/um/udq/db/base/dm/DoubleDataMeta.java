/*
 * Describes a numeric data item with a fractional part by recording its index, its nillable flag,
 * and a type tag.
 */
package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应double类型的数据项描述
 */
public class DoubleDataMeta extends DataMeta {
	/**
	 * @param index
	 * @param nillable
	 */
	public DoubleDataMeta(int index, boolean nillable) {
		super();
		setIndex(index);
		setNillable(nillable);
		setType( "float" );
	}

}
