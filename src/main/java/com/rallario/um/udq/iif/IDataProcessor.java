package com.rallario.um.udq.iif;

import com.rallario.um.udq.def.Slice;

/**
 * 处理器
 */
public interface IDataProcessor {

	/**
	 * 获取明细查询数据
	 * 
	 * @param slice
	 * @param whereItems
	 * @return
	 */
	DataResult procQuery(Slice slice, WhereItem[] whereItems);

	/**
	 * 获取明细查询数据，并根据boo使用不用用处理链
	 * 
	 * @param slice
	 * @param whereItems
	 * @param boo
	 * @return
	 */
	DataResult procQuery(Slice slice, WhereItem[] whereItems, boolean boo);

	/**
	 * 获取明细查询数据，并根据mpflag使用不用用处理链
	 * 
	 * @param slice
	 * @param whereItems
	 * @param mpflag
	 * @param flag
	 * @return
	 */
	DataResult procQuery(Slice slice, WhereItem[] whereItems, boolean mpflag, boolean flag);

	/**
	 * 执行数据更新
	 * 
	 * @param slice
	 * @param whereItems
	 * @param operation
	 * @return
	 */
	UpdateDataResult procUpdate(Slice slice, WhereItem[] whereItems, String operation);
}
