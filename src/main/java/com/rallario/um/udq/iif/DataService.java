/*
 * Each query and update call passes straight to taskDispatcher, with useProcs true for the detail
 * variants and false for the crude ones, for synchronous and asynchronous queries alike.
 */
package com.rallario.um.udq.iif;

import com.rallario.util.LocalTxtFileDataLoader;
import com.rallario.util.MessageResourceUtil;

import javax.jws.WebService;

/**
 * A web service endpoint that hands its queries and updates to taskDispatcher, which must be
 * injected before use; getAsynchronousData reads a task's stored rows itself.
 */
@WebService(endpointInterface = "com.rallario.um.udq.iif.IDataService", targetNamespace = "http://www.rallario.com/ws")
public class DataService implements IDataService {

	private static MessageResourceUtil mrUtil = MessageResourceUtil
			.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");

	private ITaskDispatcher taskDispatcher = null;

	/**
	 * Folder that getAsynchronousData reads task files from, joined to the file name with '/'.
	 */
	private String dqtFilepath = null;

	@Override
	public DataResult queryDetailData(String id, WhereItem[] whereItems) {
		// true selects the configured processing chain; queryCrudeData passes false.
		return taskDispatcher.dispatch(id, whereItems, true);
	}

	@Override
	public String[] queryAsynDetailData(DataQueryTask[] tasks) {
		return taskDispatcher.dispatch(tasks, true);
	}

	@Override
	public DataResult queryCrudeData(String id, WhereItem[] whereItems) {
		return taskDispatcher.dispatch(id, whereItems, false);
	}

	@Override
	public String[] queryAsynCrudeData(DataQueryTask[] tasks) {
		return taskDispatcher.dispatch(tasks, false);
	}

	/**
	 * The rows that the asynchronous task stored as <dqtFilepath>/<taskId>.txt; FAIL when they
	 * are not there.
	 */
	@Override
	public DataResult getAsynchronousData(String dataId) {
		DataResult result = new DataResult();
		result.setTaskId(dataId);
		try {
			// dataId must parse as a long: under '/data', '42' reads '/data/42.txt' split on
			// commas and '007' reads '7.txt'. A non-numeric id, like a missing file, ends in FAIL
			// with no rows.
			result.setResult(new LocalTxtFileDataLoader(",").load(dqtFilepath + "/" + Long.parseLong(dataId) + ".txt"));
		} catch (Exception e) {
			result.setResultCode(DataResult.FAIL);
			result.setResultMessage(mrUtil.getMessageResource("async.data.notfound", dataId));
		}
		return result;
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

	public String getDqtFilepath() {
		return dqtFilepath;
	}

	public void setDqtFilepath(String dqtFilepath) {
		this.dqtFilepath = dqtFilepath;
	}
}
