/*
 * Runs one asynchronous query on its own thread and keeps the task's database row in step with it.
 * run first inserts a row with status TSTATUS_PROC, then runs the query through the data
 * processor. It writes the result rows to a text file named after the task id, and finally updates
 * the row with the end status and finish time. Each stage that fails logs an error, and a failed
 * insert stops the thread before the query runs.
 */
package com.rallario.um.udq.iif.task;

import com.rallario.um.udq.def.Slice;
import com.rallario.um.udq.iif.DataResult;
import com.rallario.um.udq.iif.IDataProcessor;
import com.rallario.um.udq.iif.WhereItem;
import com.rallario.util.LocalTxtFileDataHolder;
import com.rallario.util.MessageResourceUtil;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncTaskThread extends Thread {

	private Log logger											= LogFactory
			.getLog(AsyncTaskThread.class);

	private MessageResourceUtil mrUtil = new MessageResourceUtil(
			"com.rallario.ipnet.cias.ds.iif.messageResources");

	private AsyncTaskDbRecorder asyncTaskDbRecorder				= null;

	private IDataProcessor dataProcessor						= null;

	private Slice slice											= null;

	private WhereItem[] whereItems								= null;

	private Long taskId											= null;
	
	private String filepath										= null;
	
	private String username										= null;

	private boolean useProcs									= false;

	public AsyncTaskThread(IDataProcessor dataProcessor, Slice slice,
			WhereItem[] whereItems, String taskId,
			AsyncTaskDbRecorder asyncTaskDbRecorder,
			String filepath, String username, boolean useProcs) {
		super();
		this.dataProcessor										= dataProcessor;
		this.slice												= slice;
		this.whereItems											= whereItems;
		// The id must be a decimal number, or Long.parseLong throws NumberFormatException in the
		// constructing thread.
		this.taskId												= Long.parseLong(taskId);
		this.asyncTaskDbRecorder								= asyncTaskDbRecorder;
		this.filepath											= filepath;
		this.username											= username;
		this.useProcs											= useProcs;
	}

	@Override
	public void run() {
		AsyncQueryTask asyncQueryTask							= new AsyncQueryTask();
		asyncQueryTask.setId(this.taskId);
		asyncQueryTask.setRcvTime(new Date());
		asyncQueryTask.setCategory(this.slice.getId());
		asyncQueryTask.setTstatus(TaskConstants.TSTATUS_PROC);
		asyncQueryTask.setUsername(this.username);
		// Non-null where items are each wrapped in parentheses and joined by commas, so two items
		// a and b give (a),(b); null items are skipped.
		StringBuffer conditions									= new StringBuffer();
		if (this.whereItems != null) {
			for (WhereItem everyItem : whereItems) {
				if (everyItem != null) {
					if (conditions.length() != 0) {
						conditions.append(",");
					}
					conditions.append("(").append(everyItem.toString())
							.append(")");

				}
			}
		}
		asyncQueryTask.setConditions(conditions.toString());
		// The result file is the configured directory, a slash, the id and .txt; this path goes
		// into the inserted row and is reused for the store below.
		asyncQueryTask.setFilePath(filepath + "/" + this.taskId + ".txt");

		boolean taskAdded										= this.asyncTaskDbRecorder.insertRecord(asyncQueryTask);
		if (!taskAdded) {
			logger.error(mrUtil.getMessageResource(
					"async.task.add.error", "" + this.taskId));
			return;
		}
		DataResult result										= dataProcessor.procQuery(this.slice,
				this.whereItems, this.useProcs, true);
		if (result.getResultCode() != DataResult.SUCC) {
			logger.error(mrUtil.getMessageResource(
					"async.att.exec.error", "" + this.taskId, result
							.getResultMessage()));
			// A fresh task carries only the fields this update should set, so the unset path and
			// user name are left out of the UPDATE.
			AsyncQueryTask task									= new AsyncQueryTask();
			task.setId(this.taskId);
			task.setTstatus(TaskConstants.TSTATUS_FAIL);
			task.setDesc(result.getResultMessage());
			task.setFinishTime(new Date());
			task.setErrMsg(result.getResultMessage());
			if (this.asyncTaskDbRecorder.updateRecord(task) < 0) {
				logger.error(mrUtil.getMessageResource(
						"async.task.record.update", task.toString()));
			}
			return;
		}
		AsyncQueryTask task										= new AsyncQueryTask();
		task.setId(this.taskId);
		// More than one result row counts as data and is stored; one row or none ends as
		// TSTATUS_NS_SUC without writing a file.
		if (result.getResult().length > 1) {
			task.setTstatus(TaskConstants.TSTATUS_SUC);
			LocalTxtFileDataHolder dataHolder					= new LocalTxtFileDataHolder();
			boolean dataHolderResult							= dataHolder.store(result.getResult(), asyncQueryTask.getFilePath());
			if (!dataHolderResult) {
				this.logger.error(this.mrUtil.getMessageResource(
						"async.att.data.save.error", "" + asyncQueryTask.getId()));
				// A store failure turns the end status into TSTATUS_FAIL.
				task.setTstatus(TaskConstants.TSTATUS_FAIL);
				task.setDesc(this.mrUtil.getMessageResource(
						"async.att.data.save.error", "" + asyncQueryTask.getId()));
			}
		} else {
			task.setTstatus(TaskConstants.TSTATUS_NS_SUC);
		}
		task.setFinishTime(new Date());
		// A failed update is only logged, and the thread still goes on to log completion.
		if (this.asyncTaskDbRecorder.updateRecord(task) < 0) {
			logger.error(mrUtil.getMessageResource("async.task.record.update",
					task.toString()));
		}
		logger.info(mrUtil.getMessageResource("async.task.succ", ""
				+ asyncQueryTask.getId()));

	}

	public AsyncTaskDbRecorder getAsyncTaskDbRecorder() {
		return asyncTaskDbRecorder;
	}

	public void setAsyncTaskDbRecorder(AsyncTaskDbRecorder asyncTaskDbRecorder) {
		this.asyncTaskDbRecorder = asyncTaskDbRecorder;
	}

}
