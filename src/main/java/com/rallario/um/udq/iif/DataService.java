package com.rallario.um.udq.iif;

import javax.jws.WebService;

/**
 * A web service endpoint that hands every call to taskDispatcher, which must be injected before
 * use.
 */
@WebService(endpointInterface = "com.rallario.um.udq.iif.IDataService", targetNamespace = "http://www.rallario.com/ws")
public class DataService implements IDataService {

	private ITaskDispatcher taskDispatcher = null;

	@Override
	public DataResult queryDetailData(String id, WhereItem[] whereItems) {
		// Detail data dispatches with useProcs true, so the configured processors run.
		return taskDispatcher.dispatch(id, whereItems, true);
	}

	@Override
	public String[] queryAsynDetailData(DataQueryTask[] tasks) {
		return taskDispatcher.dispatch(tasks, true);
	}

	@Override
	public DataResult queryCrudeData(String id, WhereItem[] whereItems) {
		// Crude data dispatches the same way with useProcs false, skipping the configured
		// processors.
		return taskDispatcher.dispatch(id, whereItems, false);
	}

	@Override
	public String[] queryAsynCrudeData(DataQueryTask[] tasks) {
		return taskDispatcher.dispatch(tasks, false);
	}

	@Override
	public DataResult getAsynchronousData(String dataId) {
		// 方法暂不实现
		return null;
	}

	@Override
	public UpdateDataResult updateData(String sliceId, WhereItem[] whereItems, String operation) {
		return taskDispatcher.dispatchUpdate(sliceId, whereItems, operation);
	}

	public ITaskDispatcher getTaskDispatcher() {
		return taskDispatcher;
	}

	public void setTaskDispatcher(ITaskDispatcher taskDispatcher) {
		this.taskDispatcher = taskDispatcher;
	}
}
