package com.rallario.um.udq.iif;

import javax.jws.WebService;

/**
 * Web service contract. JAX-WS derives each operation name from its method name.
 */
@WebService
public interface IDataService {

	/**
	 * 获取明细数据
	 * 
	 * @param id
	 * @param whereItems
	 * @return
	 */
	DataResult queryDetailData(String id, WhereItem[] whereItems);

	/**
	 * 异步获取明细数据
	 * 
	 * @param tasks
	 * @return
	 */
	String[] queryAsynDetailData(DataQueryTask[] tasks);

	/**
	 * 获取原始数据
	 * 
	 * @param id
	 * @param whereItems
	 * @return
	 */
	DataResult queryCrudeData(String id, WhereItem[] whereItems);

	/**
	 * 异步获取原始数据
	 * 
	 * @param tasks
	 * @return
	 */
	String[] queryAsynCrudeData(DataQueryTask[] tasks);

	/**
	 * 获取异步查询数据
	 * 
	 * @param dataId
	 * @return
	 */
	DataResult getAsynchronousData(String dataId);

	/**
	 * 执行数据更新
	 * 
	 * @param sliceId
	 * @param whereItems
	 * @param operation
	 * @return
	 */
	public UpdateDataResult updateData(String sliceId, WhereItem[] whereItems, String operation);
}
