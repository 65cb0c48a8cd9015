package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是String类型的数据项描述
 */
public class StringDataMeta extends DataMeta {

	/**
	 * @param index
	 * @param n
	 */
	public StringDataMeta( int index,boolean n) {
		super();
		setIndex(index);
		// n is the nillable flag, passed unchanged to setNillable; type string is string.
		setNillable(n);
		setType( "string" );
	}

}
