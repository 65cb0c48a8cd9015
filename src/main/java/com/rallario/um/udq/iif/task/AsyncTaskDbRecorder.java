/*
 * Writes and updates the CIAS_ASYNC_QUERY_TASK rows that track asynchronous query tasks. Each
 * public call builds one SQL string from an AsyncQueryTask and runs it through a new
 * BaseSqlExecutor on the shared connection provider. It then turns the row count into a success
 * value. Text values go into single-quoted literals after escape, and times go through the shared
 * date format. setDbConnProvider must be called before any insert or update.
 */
package com.rallario.um.udq.iif.task;

import com.rallario.um.udq.db.base.BaseSqlExecutor;
import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.util.MessageResourceUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncTaskDbRecorder {

	private Log logger											= LogFactory
			.getLog(AsyncTaskDbRecorder.class);

	private DBConnectionProvider dbConnProvider					= null;

	private MessageResourceUtil mrUtil = new MessageResourceUtil(
			"com.rallario.ipnet.cias.ds.iif.messageResources");

	/**
	 * Used by both insert and update, so RCV_TIME and FINISH_TIME are always written as quoted
	 * text in the form yyyy-MM-dd HH:mm:ss. Both are synchronized on the class because the format
	 * is not thread-safe.
	 */
	public static DateFormat uniDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns false only when the executor reports a negative count, so a count of zero still
	 * counts as inserted.
	 */
	public boolean insertRecord(AsyncQueryTask task) {
		String insertSql = this.generateSql(task);
		BaseSqlExecutor sqlExecutor = new BaseSqlExecutor();
		int result = sqlExecutor.executeUpdate(this.dbConnProvider, insertSql);
		if (result < 0) {
			logger.error(mrUtil.getMessageResource("async.dqt.insert.error"));
			return false;
		}
		return true;
	}

	/**
	 * Returns the updated row count, or -1 with an error logged when the count is zero or
	 * negative, so callers test for a negative value.
	 */
	public int updateRecord(AsyncQueryTask task) {
		String updateSql = this.generateUpdateSql(task);
		BaseSqlExecutor sqlExecutor = new BaseSqlExecutor();
		int result = sqlExecutor.executeUpdate(this.dbConnProvider, updateSql);
		if (result > 0) {
			return result;
		}
		logger.error(mrUtil.getMessageResource("async.dqt.update.error"));
		return -1;
	}

	// Doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds the INSERT and leaves FINISH_TIME out of the column list when the task has none. A
	 * missing receive time becomes an empty quoted value, and null conditions are set to an empty
	 * string on the task itself. For example, id 7, no receive time, path /out/7.txt, status 0,
	 * category s, no conditions and user u give values(7, '','/out/7.txt',0,'s','','u').
	 */
	private static synchronized String generateSql(AsyncQueryTask task) {
		StringBuffer sqlBuffer							= new StringBuffer();
		String rcvTime									= "";
		String finishTime								= "";
		String taskTable								= "insert into CIAS_ASYNC_QUERY_TASK";
		if (task.getRcvTime() != null) {
			rcvTime										= AsyncTaskDbRecorder.uniDateFormat
			.format(task.getRcvTime());
		}
		if (task.getConditions() == null) {
			task.setConditions("");
		}
		if (task.getFinishTime() != null) {
			finishTime									=AsyncTaskDbRecorder.uniDateFormat.format(task.getFinishTime());
			sqlBuffer.append(taskTable)
					.append(
							"(ID,RCV_TIME,FINISH_TIME,FILE_PATH,TSTATUS,CATEGORY,CONDITIONS,USERNAME) values(")
					.append(task.getId()).append(",").append(" '").append(
							rcvTime).append("'").append(",").append("'")
					.append(finishTime).append("'").append(",").append(
							"'").append(
							escape(task.getFilePath())).append("'").append(",")
					.append(task.getTstatus()).append(",").append("'").append(
							task.getCategory()).append("'").append(",").append(
							"'").append(escape(task.getConditions())).append("'")
					.append(",'").append(escape(task.getUsername())).append("'").append(")");

		} else if (task.getFinishTime() == null) {
			sqlBuffer.append(taskTable).append(
							"(ID,RCV_TIME,FILE_PATH,TSTATUS,CATEGORY,CONDITIONS,USERNAME) values(")
					.append(task.getId()).append(",").append(" '").append(
							rcvTime).append("'").append(",").append("'")
					.append(escape(task.getFilePath())).append("'").append(",")
					.append(task.getTstatus()).append(",").append("'").append(
							task.getCategory()).append("'").append(",").append(
							"'").append(escape(task.getConditions())).append("'")
					.append(",").append("'").append(escape(task.getUsername()))
					.append("'").append(")");
		}
		return sqlBuffer.toString();
	}

	/**
	 * Builds an UPDATE that sets only the fields the task carries. dataFlag records that a field
	 * is already written, so later ones get a leading comma. At least one field must be present,
	 * or nothing follows set. For example, a finish time, status 2 and error text x for id 7 give
	 * set FINISH_TIME='…', TSTATUS=2, ERRMSG='x' where ID=7.
	 */
	private static synchronized String generateUpdateSql(AsyncQueryTask task) {
		StringBuffer sqlBuffer							= new StringBuffer();
		String taskTable								= "update CIAS_ASYNC_QUERY_TASK set";
		sqlBuffer.append(taskTable);
		boolean dataFlag								= false;
		if (task.getFinishTime() != null) {
			sqlBuffer.append(" FINISH_TIME='").append(
					AsyncTaskDbRecorder.uniDateFormat.format(task.getFinishTime()))
					.append("'");
			dataFlag								= true;
		}
		if (task.getFilePath() != null) {
			// With a finish time, the path is kept only for status TSTATUS_SUC; any other status
			// writes an empty path.
			if (dataFlag) {
				if (task.getTstatus() == TaskConstants.TSTATUS_SUC) {
					sqlBuffer.append(",").append(" FILE_PATH='").append(
							escape(task.getFilePath())).append("' ");
				} else {
					sqlBuffer.append(",").append(" FILE_PATH='' ");
				}
			} else {
				// Without a finish time, status TSTATUS_ODS_PROC keeps its path as well as
				// TSTATUS_SUC.
				if (task.getTstatus() == TaskConstants.TSTATUS_SUC || 
					task.getTstatus() == TaskConstants.TSTATUS_ODS_PROC) {
					sqlBuffer.append(" FILE_PATH='").append(escape(task.getFilePath()))
							.append("' ");
				} else {
					sqlBuffer.append(" FILE_PATH='' ");
				}

			}
			dataFlag = true;
		} 
		// Any status of zero or more is written; a negative status leaves TSTATUS unchanged.
		if (task.getTstatus() > -1) {
			if (dataFlag) {
				sqlBuffer.append(",").append(" TSTATUS=").append(
						task.getTstatus());
			} else {
				sqlBuffer.append(" TSTATUS=").append(task.getTstatus());
			}
			dataFlag = true;
		}
		if (task.getErrMsg() != null) {
			if (dataFlag) {
				sqlBuffer.append(",").append(" ERRMSG='").append(
						escape(task.getErrMsg())).append("'");
			} else {
				sqlBuffer.append(" ERRMSG='").append(escape(task.getErrMsg()))
						.append("'");
			}
			dataFlag = true;
		} 
		// USERNAME comes last, so dataFlag is not set after it.
		if (task.getUsername() != null) {
			if (dataFlag) {
				sqlBuffer.append(",").append(" USERNAME='").append(
						escape(task.getUsername())).append("'");
			} else {
				sqlBuffer.append(" USERNAME='").append(escape(task.getUsername()))
						.append("'");
			}

		}
		sqlBuffer.append(" where ID=").append(task.getId());
		return sqlBuffer.toString();
	}

	public DBConnectionProvider getDbConnProvider() {
		return dbConnProvider;
	}

	public void setDbConnProvider(DBConnectionProvider dbConnProvider) {
		this.dbConnProvider = dbConnProvider;
	}

}
