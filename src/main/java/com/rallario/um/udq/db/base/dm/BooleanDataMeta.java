package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是boolean类型的数据项描述
 */
public class BooleanDataMeta extends DataMeta {
	/**
	 * @param index
	 * @param n
	 */
	public BooleanDataMeta( int index,boolean n) {
		super();
		setIndex(index);
		setNillable(n);
		// The flag n is passed unchanged to setNillable; the type string is boolean.
		setType( "boolean" );
	}

}
