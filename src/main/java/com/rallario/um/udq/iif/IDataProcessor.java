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
	 * 获取明细查询数据，并根据useProcs使用不用用处理链
	 * 
	 * @param slice
	 * @param whereItems
	 * @param useProcs
	 * @return
	 */
	DataResult procQuery(Slice slice, WhereItem[] whereItems, boolean useProcs);

	/**
	 * 获取明细查询数据，并根据useProcs使用不用用处理链
	 * 
	 * @param slice
	 * @param whereItems
	 * @param useProcs
	 * @param useDefaultDataProcs
	 * @return
	 */
	DataResult procQuery(Slice slice, WhereItem[] whereItems, boolean useProcs, boolean useDefaultDataProcs);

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
