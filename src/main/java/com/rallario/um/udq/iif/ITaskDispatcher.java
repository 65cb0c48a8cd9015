package com.rallario.um.udq.iif;

/**
 * The synchronous call returns a DataResult. The task-batch call returns an array of strings.
 */
public interface ITaskDispatcher {

	/**
	 * <p>
	 * 同步查询
	 * </p>
	 * 
	 * @param id
	 * @param whereItems
	 * @param useProcs
	 * @return
	 */
	public DataResult dispatch(String id, WhereItem[] whereItems, boolean useProcs);

	/**
	 * 执行数据更新
	 * 
	 * @param sliceId
	 * @param whereItems
	 * @param operation
	 * @return
	 */
	public UpdateDataResult dispatchUpdate(String sliceId, WhereItem[] whereItems, String operation);

	/**
	 * <p>
	 * 异步查询
	 * </p>
	 * 
	 * @param tasks
	 * @param useProcs
	 *            是否配置联机处理信息
	 * @return
	 */
	public String[] dispatch(DataQueryTask[] tasks, boolean useProcs);
}
