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

	private static long lastTaskId								= 0;

	public String process(DataQueryTask dqt, IDataProcessor dataProcessor, Slice slice, boolean useProcs) {

		// 任务编号
		String taskId                                           = DqtProcessor.nextTaskId();

		// 产生异步查询线程
		AsyncTaskThread at                                      = new AsyncTaskThread(
				dataProcessor, slice, dqt.getWhereItems(), taskId,
				this.asyncTaskDbRecorder, this.dqtFilepath, dqt.getUsername(), useProcs);
		at.start();
		return taskId;
	}

	/**
	 * The time to the millisecond as a number, or one more than the last id when that time has
	 * been used already, so every task gets an id of its own.
	 */
	private static synchronized String nextTaskId() {
		lastTaskId = Math.max(Long.parseLong(idDateFormat.format(new Date())), lastTaskId + 1);
		return String.valueOf(lastTaskId);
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
