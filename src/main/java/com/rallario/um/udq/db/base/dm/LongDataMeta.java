package com.rallario.um.udq.db.base.dm;

import com.rallario.um.udq.db.base.DataMeta;

/**
 * @desc 对应的是long类型的数据项描述
 */
public class LongDataMeta extends DataMeta {

	/**
	 * @param index
	 * @param n
	 */
	public LongDataMeta(int index, boolean n) {
		super();
		// n is the nillable flag; the type string set below is long.
		setIndex(index);
		setNillable(n);
		setType( "long" );
	}

}
