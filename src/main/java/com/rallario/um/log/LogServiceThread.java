/*
 * Runs a background loop that drains queued log entries. For each entry it writes a successful
 * query's rows to a CSV file, then inserts one log row into the database. Callers push entries
 * from any thread through the queue's lock. dbConnProvider and dataFilePath must be set before
 * entries arrive, since processLog uses them directly.
 */
package com.rallario.um.log;

import com.rallario.um.udq.db.base.BaseSqlExecutor;
import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.um.udq.db.base.ISqlHelper;
import com.rallario.util.CsvWriter;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// 限制T只能是ILogEntity接口的实现类
/**
 * 负责:
 * 1). 输出结果数据(csv文件)
 * 2). 记录日志(插入库表)
 */
public class LogServiceThread<T extends ILogEntity> extends Thread {
	private Log logger = LogFactory.getLog(LogServiceThread.class);
	/**
	 * Status codes compared against getLogStatus; only the value 1 leads to a file write.
	 */
	public static final int QUERY_RESULT_STATUS_SUC_NODATA = 0;
	public static final int QUERY_RESULT_STATUS_SUC_HASDATA = 1;
	public static final int QUERY_RESULT_STATUS_FAIL_EXCEPTION = 2;
	
	/**
	 * Pause after the queue is found empty, before checking it again.
	 */
	private long timeBetweenCheckRunsMillis = 2000;
	private DBConnectionProvider dbConnProvider = null;
	private ISqlHelper sqlHelper;
	private String sqlNamespace;
	private String sqlId;
	
	/** 保存csv文件的路径(完整路径信息) */
	private String dataFilePath;
	
	private String fileType = "txt";
	
	private Queue<T> queue = null;
	
	public LogServiceThread() {
		queue = new Queue<T>();
	}
	
	/**
	 * Both sizes are handed to the queue unchanged.
	 */
	public LogServiceThread(int minSize, int maxSize) {
		queue = new Queue<T>(minSize, maxSize);
	}
	
	public void push(T iLogEntity) {
		queue.add(iLogEntity);
	}
	
	/**
	 * Loops forever: it processes entries until next returns null, then sleeps. An interrupt
	 * during sleep is only logged and the loop carries on, so interrupting does not stop this
	 * thread.
	 */
	public void run() {
		while (true) {
			T iLogEntity = null;
			while ((iLogEntity = queue.next()) != null) {
				processLog(iLogEntity);
			}
			try {
				Thread.sleep(timeBetweenCheckRunsMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
				logger.error("Thread.sleep: " + e);
			}
		}
	}
	
	private void processLog(T iLogEntity) {
		// Entries with status 0 or 2, or with null data, skip the file and go straight to the
		// database log.
		if (iLogEntity.getLogStatus() == QUERY_RESULT_STATUS_SUC_HASDATA) {
			if (/** 查询成功 */iLogEntity.getData() != null) {
				/** 查询结果写入文件 */
				try {
					// The entity must already hold the name, for example one set by
					// getSavedFilename; it is joined to dataFilePath with a slash.
					String fileName = iLogEntity.getResult_file();
					CsvWriter.write(this.dataFilePath + "/" + fileName, iLogEntity.getData());
					logger.info("写入结果数据文件成功: " + this.dataFilePath + "/" + fileName);
				} catch (IOException e) {
					e.printStackTrace();
					logger.info("写入结果数据文件失败: " + e);
				}
			}
		}
		// 记录日志
		BaseSqlExecutor baseSqlExecutor = new BaseSqlExecutor();
		try {	
			String sql = iLogEntity.sqlValuesClause();
			int ret = baseSqlExecutor.executeUpdate(dbConnProvider, sql);
			logger.info("保存了" + ret  + "条查询记录日志。" + iLogEntity.getLogFlag());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("保存话单日志查询日志记录入库出现异常: " + e);
		}
	}
	
	
	public long getTimeBetweenCheckRunsMillis() {
		return timeBetweenCheckRunsMillis;
	}

	public void setTimeBetweenCheckRunsMillis(long timeBetweenCheckRunsMillis) {
		this.timeBetweenCheckRunsMillis = timeBetweenCheckRunsMillis;
	}

	public DBConnectionProvider getDbConnProvider() {
		return dbConnProvider;
	}

	public void setDbConnProvider(DBConnectionProvider dbConnProvider) {
		this.dbConnProvider = dbConnProvider;
	}

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getSqlNamespace() {
		return sqlNamespace;
	}

	public void setSqlNamespace(String sqlNamespace) {
		this.sqlNamespace = sqlNamespace;
	}

	public String getDataFilePath() {
		return dataFilePath;
	}

	public void setDataFilePath(String dataFilePath) {
		this.dataFilePath = dataFilePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public ISqlHelper getSqlHelper() {
		return sqlHelper;
	}

	public void setSqlHelper(ISqlHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
	}

	
	
}
