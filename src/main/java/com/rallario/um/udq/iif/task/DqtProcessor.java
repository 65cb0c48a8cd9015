package com.rallario.um.udq.iif.task;

import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.DataQueryTask;
import com.rallario.um.udq.iif.IDataProcessor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Starts each query task on its own thread and returns its ID at once. The outcome appears later
 * only in the task table and the output file.
 */
public class DqtProcessor {

	public static DateFormat idDateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmssSSS");

	private AsyncTaskDbRecorder asyncTaskDbRecorder				= null;

	private String dqtFilepath									= null;

	public String process(DataQueryTask dqt, IDataProcessor dataProcessor, Slice slice) {

		// 任务编号
		String taskId                                           = DqtProcessor.idDateFormat.format(new Date());

		// 产生异步查询线程
		AsyncTaskThread at                                      = new AsyncTaskThread(
				dataProcessor, slice, dqt.getWhereItems(), taskId,
				this.asyncTaskDbRecorder, this.dqtFilepath, dqt.getUsername());
		at.start();
		return taskId;
	}

	public AsyncTaskDbRecorder getAsyncTaskDbRecorder() {
		return asyncTaskDbRecorder;
	}

	public void setAsyncTaskDbRecorder(AsyncTaskDbRecorder asyncTaskDbRecorder) {
		this.asyncTaskDbRecorder = asyncTaskDbRecorder;
	}

	public String getDqtFilepath() {
		return dqtFilepath;
	}

	public void setDqtFilepath(String dqtFilepath) {
		this.dqtFilepath = dqtFilepath;
	}

}
