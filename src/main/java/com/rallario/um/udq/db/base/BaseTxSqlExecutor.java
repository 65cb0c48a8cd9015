/*
 * Runs SQL inside one JDBC transaction held in the connection field. beginTransaction takes a
 * connection from the DBConnectionProvider and turns auto-commit off; the executeUpdate,
 * executeQuery and execute methods then all run on that same connection; completeTransaction or
 * rollback ends the transaction and closes the connection. Calls must follow that order, and the
 * provider must be set first. Update methods report failure by throwing UDQException. Query
 * methods instead catch errors and return them in the ResultInfo as result code 1, with the
 * message as description. Statements and result sets are closed in finally blocks, and run time is
 * logged.
 */
package com.rallario.um.udq.db.base;

import com.rallario.um.udq.db.UDQException;
import com.rallario.util.ToolKit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 事务性（Transactional）的SQL语句执行器类。
 *
 */
public class BaseTxSqlExecutor extends AbstractSqlExecutor {

	/**
	 * 运行日志记录。
	 */
	protected static Log logger = LogFactory.getLog(BaseTxSqlExecutor.class);
	
	/**
	 * 结果集类型: JDBC.ResultSet.TYPE_FORWARD_ONLY
	 */
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	
	/**
	 * Source of the transaction's connection, read only in beginTransaction. If it is not set, the
	 * getConnection call there fails and beginTransaction throws UDQException.
	 */
	private DBConnectionProvider dbConnProvider;
	
	/**
	 * 当前SQL执行器所拥有的tx事务的sql连接对象。
	 */
	private Connection connection = null;
	
	
	/**
	 * 开始事务，主要用来创建一个新的事务并开始。
	 * 
	 * @throws UDQException.
	 */
	public void beginTransaction() throws UDQException {
		try {
			
			// The connection is kept in the field so that every later execute call and the final
			// commit or rollback use the same one. A second beginTransaction before completing
			// replaces the reference.
			connection = dbConnProvider.getConnection();
			
			// With auto-commit off, statements run by the execute methods stay uncommitted until
			// completeTransaction commits them or rollback discards them.
			connection.setAutoCommit(false);
			
			logger.debug("Begining transaction for connection: " + connection);
			
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// If the provider returned null, setAutoCommit has already thrown and this close
				// throws too. The inner catch stops that from preventing the UDQException below.
				connection.close();
			} catch (Exception ee) {
				ee.printStackTrace();
				logger.error("Close sql connection error: " + e.getMessage());
			}
			throw new UDQException("Exception when begin transaction: " + e.getMessage());
		}
	}
	
	/**
	 * 完成事务，即事务的确认动作: 当把所有动作遍历结束以后，就可以进行这个事务的确认动作。
	 * 无论成功与否，最后都会关闭该sql连接。
	 * 
	 * @throws UDQException.
	 */
	public void completeTransaction() throws UDQException {
		try {
			
			// Commit comes before auto-commit is turned back on, so the connection is closed in
			// the default auto-commit mode.
			connection.commit();
			connection.setAutoCommit(true);
			
			logger.debug("Complete transaction for connection: " + connection);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new UDQException("Exception when complete transaction: " + e.getMessage());
		} finally {
			try {
				// The connection is closed whether or not commit succeeded. A UDQException thrown
				// from this finally block replaces any exception already thrown by the catch
				// block, as Java does for exceptions leaving a finally block.
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql connection error: " + e.getMessage());
				throw new UDQException("Close sql connection error: " + e.getMessage());
			}
		}
	}
	
	/**
	 * 回滚事务，即事务的取消动作。
	 * 在出现异常处理时候调用，而且要求存在对应该sql连接的事务。
	 * 
	 * @throws UDQException.
	 */
	public void rollback() throws UDQException {
		try {
			
			logger.debug("Begining rollback transaction for connection: " + connection);
			
			// Discards every statement run since beginTransaction. Calling this after
			// completeTransaction fails with UDQException, because that method has already closed
			// the connection.
			connection.rollback();
			
			logger.debug("Rollback transaction for connection: " + connection + " success.");
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new UDQException("Exception when rollback transaction: " + e.getMessage());
		} finally {
			try {
				// As in completeTransaction, the connection is closed even when rollback fails, so
				// the executor's transaction ends either way.
				connection.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql connection error: " + e.getMessage());
				throw new UDQException("Close sql connection error: " + e.getMessage());
			}
		}
	}
	
	/**
	 * 插入项执行方法（Insert，update，delete等语句执行）。
	 * 此方法多使用在不带where条件的SQL语句执行，执行结果是影响纪录数。
	 *
	 * @param sql - 带执行sql语句。
	 * @throws UDQException.
	 */
	public int executeUpdate(String sql) throws UDQException {
		
		logger.debug("Current connection used: " + connection);
		// TODO do we need to add callback Object for monitor?
		logger.debug("Execute sql: " + sql);
		long startTime = System.currentTimeMillis();

		Statement sql_stmt = null;
		int rowCount;
		try {
			// A plain Statement runs the SQL text as given, with nothing bound. It uses the same
			// forward-only, read-only settings as the query methods.
			sql_stmt = connection.createStatement(resultSetType, ResultSet.CONCUR_READ_ONLY);
			rowCount = sql_stmt.executeUpdate(sql);
		} catch(Exception e) {
			// TODO 异常还需要分类处理？
			e.printStackTrace();
			// Any failure leaves as UDQException with the transaction still open, so the caller
			// decides whether to call rollback.
			throw new UDQException("Exception when executeUpdate: " + e.getMessage());
		} finally {
			try {
				if (sql_stmt != null) {
					sql_stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e.getMessage());
			}
		}
		
		// Reached only on success; a failure leaves by the throw above, so no time is logged for
		// it.
		long endTime = System.currentTimeMillis();
		logger.debug("Try to execute sql in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		return rowCount;
	}
	
	/**
	 * 插入项执行方法（Insert，update，delete等语句执行）。
	 * 此方法多使用在带where条件的SQL语句执行，执行结果是影响纪录数。
	 * 
	 * @param sql - 带执行sql语句。
	 * @param params - 查询参数动态绑定，也即进行?动态绑定的参数顺序说明，数组纪录着?动态值。
	 * @throws UDQException.
	 */
	public int executeUpdate(String sql, Object[] params) throws UDQException {
		
		logger.debug("Current connection used: " + connection);
		// TODO do we need to add callback Object for monitor?
		long startTime = System.currentTimeMillis();

		PreparedStatement sql_stmt = null;
		int rowCount;
		try {
			// Preparation has its own try, so a failure there throws before the finally below
			// runs, and that finally can close sql_stmt without a null check.
			sql_stmt = connection.prepareStatement(sql);
		} catch(Exception e) {
			e.printStackTrace();
			logger.error("Error when prepare statement: " + sql + ", " + e.getMessage());
			throw new UDQException("Error when prepare statement: " + sql + ", " + e.getMessage());
		}
		try {
			// A null params array runs the statement with nothing bound.
			if(params != null) {
				// 绑定执行参数，null值以空串代替
				for(int idx = 0; idx < params.length; idx++) {
					// JDBC indexes start at 1, so element idx binds placeholder idx + 1. Unlike
					// executeQuery, null elements never reach setObject here.
					sql_stmt.setObject(idx + 1, params[idx] == null ? "" : params[idx]);
				}
			}
			logger.debug("Execute sql: " + sql + "\nParams: " + wheresToString(params));
			rowCount = sql_stmt.executeUpdate();
		}catch(Exception e) {
			// TODO 异常还需要分类处理？
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage()
					+ "\nParams: " + wheresToString(params));
			throw new UDQException("Error when execute sql: " + e.getMessage());
		} finally {
			try {
				sql_stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e.getMessage());
			}
		}
		
		long endTime = System.currentTimeMillis();
		logger.info("Try to execute sql in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		return rowCount;
	}
		
	/**
	 * 批处理插入项执行方法（Insert等语句执行）。
	 * 执行结果是影响纪录数。
	 * 
	 * @param sql - 当前插入sql。
	 * @param params - 查询参数动态绑定，也即进行?动态绑定的参数顺序说明，数组纪录着?动态值。
	 * @param metas - 批处理的插入语句每个值的具体类型说明。
	 * @throws UDQException.
	 */
	public int executeUpdate(String sql, String[][] params, DataMeta[] metas) throws UDQException {
		
		logger.debug("Current connection used: " + connection);
		long startTime = System.currentTimeMillis();

		PreparedStatement sql_stmt = null;
		int idx, rowToStart = 0;
		int rowToEnd = 0;
		int rowCount = 0;
		int rowsPerBatch;
		int timesOfBatch;
		try {
			sql_stmt = connection.prepareStatement(sql);
		} catch(Exception e) {
			e.printStackTrace();
			logger.error("Error when prepare statement: " + sql + ", " + e.getMessage());
			throw new UDQException("Error when prepare statement: " + sql + ", " + e.getMessage());
		}
		try {
			if(params.length > ROWS_PER_BATCH) {
				//分批处理sql
				// TODO 要从instances.xml里调节？
				rowsPerBatch = ROWS_PER_BATCH;
				// timesOfBatch counts the full batches, and the loop runs one more pass for the
				// remainder. With ROWS_PER_BATCH at 100 and 250 rows, timesOfBatch is 2, and
				// passes 0, 1 and 2 cover rows 1–100, 101–200 and 201–300, with executeBatch
				// skipping indexes from 250 up.
				timesOfBatch = params.length / rowsPerBatch;
				
				logger.debug("Total rows: " + params.length + ", rowsPerBatch: " + 
						rowsPerBatch + ", timesOfBatch: " + (timesOfBatch + 1));
					
				int rtnOfThisBatch;
				rowToStart = 0;
				// All passes reuse the one prepared statement; JDBC empties its batch after each
				// executeBatch, so each pass sends only its own rows. When the row count is an
				// exact multiple of the batch size, the last pass adds no rows.
				for(idx = 0; idx <= timesOfBatch; idx++) {
					rtnOfThisBatch = 0;
					if(idx == 0) {
						rowToStart = 1;
						rowToEnd = rowsPerBatch;
						rtnOfThisBatch = this.executeBatch(params, metas, rowToStart, rowToEnd, sql_stmt);
					} else {
						rowToStart = idx * rowsPerBatch + 1;
						rowToEnd = (idx + 1) * rowsPerBatch;
						rtnOfThisBatch = this.executeBatch(params, metas, rowToStart, rowToEnd, sql_stmt);
					}
					logger.debug("Processed batch " + (idx + 1) + ", rtnOfThisBatch: " + rtnOfThisBatch);
					// rowCount sums each pass's result from executeBatch, including the row-count
					// substitute it returns for SUCCESS_NO_INFO.
					rowCount = rowCount + rtnOfThisBatch;
				}
			} else {
				// 为避免中间提交运行的复杂度，使用同一批提交。
				rowToStart = 1;
				// The end bound is params.length, and executeBatch skips that index, so all rows
				// from 1 up go in one batch. An empty array gives bounds 1 to 0, so no row is
				// added before executeBatch runs.
				rowToEnd = params.length;
				int rtnOfThisBatch = this.executeBatch(params, metas, rowToStart, rowToEnd, sql_stmt);
				rowCount = rowCount + rtnOfThisBatch;
			}
		}catch(Exception e) {
			// TODO 异常还需要分类处理？
			e.printStackTrace();
			// rowToStart and rowToEnd still hold the bounds of the failing batch, so only that
			// slice is logged.
			logger.error("Error when execute sql: " + sql + ",\nParams: " 
					+ this.batchDataToString(params, rowToStart,
							rowToEnd) + "\n" + e.getMessage());
			// Rows sent by earlier passes are not undone here; they stay in the open transaction
			// until the caller commits or rolls back.
			throw new UDQException("Error when execute sql: " + e.getMessage());
		} finally {
			
			try {
				sql_stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e.getMessage());
			}
		}
		
		long endTime = System.currentTimeMillis();
		logger.info("Try to execute sql in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		return rowCount;
	}
	
	/**
	 * 批处理执行方法。
	 * 
	 * @param params - 查询参数动态绑定，也即进行?动态绑定的参数顺序说明，数组纪录着?动态值。
	 * @param metas - 批处理的插入语句每个值的具体类型说明。
	 * @param rowToStart - 本批次起始行。
	 * @param rowToEnd - 本批次结束行（含）。
	 * @param sql_stmt - 批处理的语句句柄
	 * @throws SQLException.
	 */
	protected int executeBatch(String[][] params, DataMeta[] metas, int rowToStart, int rowToEnd, PreparedStatement sql_stmt) throws SQLException{

		String vals[] = null;
		String dataType = null;
		// rowToStart and rowToEnd are both inclusive and are used directly as indexes into params.
		for(int i = rowToStart; i <= rowToEnd; i++) {
			// The last pass may reach past the end of the array, so out-of-range indexes are
			// skipped rather than read.
			if(i >= params.length) {
				continue;
			}
			vals = params[i];
			
			// A row with fewer values than metas is left out of the batch with a warning. Values
			// beyond metas.length are ignored.
			if(vals.length < metas.length) {
				logger.warn("Current row length: " + vals.length + ", DataMeta length: " + metas.length + ", not equal.");
				continue;
			}
			
			for(int idx = 0; idx < metas.length; idx++) {
				if(metas[idx] == null ) {
					logger.error("DataMeta[" + idx + "] is null!");
				}
				// The meta's type tells setParamOfPreparedStatement how to bind the string value.
				// A null value is passed as an empty string.
				dataType = metas[idx].getType();
				// 绑定执行参数
				//ONLY code bellow code can handle date type value!
				this.setParamOfPreparedStatement(sql_stmt, idx + 1, dataType, (vals[idx] == null) ? "" : vals[idx]);
			}
			
			// Each complete row becomes one batch entry; nothing is sent until executeBatch below.
			sql_stmt.addBatch();
		}
		// Invoke executeBatch 
		//这里可能出错？
		int[] rtnArray = sql_stmt.executeBatch();
		
		int rtnValue = 0;
		if(rtnArray != null) {
			for(int i = 0; i < rtnArray.length; i++) {
				// 返回值包含-2（SUCCESS_NO_INFO）时，视为本批语句都执行成功。
				if(rtnArray[i] == Statement.SUCCESS_NO_INFO) {
					// SUCCESS_NO_INFO (-2) gives no per-row counts, so this batch reports
					// the count of the rows it ran, and stops summing.
					rtnValue = rtnArray.length;
					break;
				}
				// Ordinary counts are added, so {1, 1, 1} gives 3. If a -2 appears, as in {1, -2,
				// 1}, the running sum is dropped and the array length, 3, is returned.
				rtnValue = rtnValue + rtnArray[i];
			}
		} else {
			// -1 marks that the driver returned no count array.
			rtnValue = -1;
		}
		
		return rtnValue;
	}
	
	
	/**
	 * 查询执行方法（Select等语句执行）。
	 * 此方法多使用在select语句执行，执行结果一般是ones or multi。
	 *
	 * @param sql - 带执行sql语句。
	 * @return ResultInfo.
	 */
	public ResultInfo executeQuery(String sql) {
		// Errors are reported in this object rather than thrown, so callers must check its result
		// code.
		ResultInfo res = new ResultInfo();
		
		logger.debug("Current connection used: " + connection);
		// TODO do we need to add callback Object for monitor?
		logger.debug("Execute sql: " + sql);
		long startTime = System.currentTimeMillis();

		Statement sql_stmt = null;
		ResultSet rsRet = null;
		try {
			sql_stmt = connection.createStatement(resultSetType, ResultSet.CONCUR_READ_ONLY);
			// The forward-only, read-only result set is passed straight to getResultAsArray with
			// no option.
			rsRet = sql_stmt.executeQuery(sql);
			res.setData(this.getResultAsArray(rsRet, null));
		}catch(SQLException e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage());
			// Result code 1 marks failure and the SQL message becomes the description; no data is
			// set.
			res.setResultCode(1);
			res.setDesc(e.getMessage());
		} catch(Exception e) {
			// TODO 异常还需要分类处理？
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage());
			res.setResultCode(1);
			res.setDesc(e.getMessage());
		} finally {

			// 关闭查询句柄
			try {
				// The result set is closed before its statement. Each close has its own try, so a
				// failure in one still lets the other run.
				if(rsRet != null) {
					rsRet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close ResultRs error: " + e);
			}
			try {
				if(sql_stmt != null) {
					sql_stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e);
			}
		}
		
		// Unlike in the update methods, time is logged on failure too, since errors do not leave
		// the method early.
		long endTime = System.currentTimeMillis();
		logger.debug("Try to execute sql in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		return res;
	}
	
	/**
	 * 查询执行方法（Select等语句执行）。
	 * 此方法多使用在select语句执行，执行结果一般是ones or multi。
	 * 
	 * @param sql - 带执行sql语句。
	 * @param params - 查询参数动态绑定，也即进行?动态绑定的参数顺序说明，数组纪录着?动态值。
	 * @return ResultInfo.
	 */
	public ResultInfo executeQuery(String sql, Object[] params) {
		// Delegates with a null option, the same option the no-parameter form passes to
		// getResultAsArray.
		return executeQuery(sql, params, null);
		
	}
		
	/**
	 * 查询执行方法（Select等语句执行）。
	 * 此方法多使用在select语句执行，执行结果一般是ones or multi。
	 * 
	 * @param sql - 带执行sql语句。
	 * @param params - 查询参数动态绑定，也即进行?动态绑定的参数顺序说明，数组纪录着?动态值。
	 * @param option - 查询选项 part what to get result set or update count or refcursor.
	 * @return ResultInfo.
	 */
	public ResultInfo executeQuery(String sql, Object[] params, Object option){
		ResultInfo res = new ResultInfo();
		
		logger.debug("Current connection used: " + connection);
		// TODO do we need to add callback Object for monitor?
		logger.debug("Execute sql: " + sql + "\nParams: " + wheresToString(params));
		long startTime = System.currentTimeMillis();
		
		// 一般情况下使用PreparedStatement,减低sql开销。如果系统要求带参实现，请改成SQLStatement句柄。
		PreparedStatement sql_stmt = null;
		ResultSet rsRet = null;
		try {
			sql_stmt = connection.prepareStatement(sql, resultSetType, ResultSet.CONCUR_READ_ONLY);
			// Parameters are bound only when params is non-null and a ? appears after position 0,
			// so SQL that starts with ? binds nothing. Null elements go to setObject as they are,
			// not as empty strings.
			if(params != null && sql.indexOf("?") > 0){				
				for(int i=0;i<params.length;i++){
					sql_stmt.setObject(i+1, params[i]);
				}
			}
			rsRet = sql_stmt.executeQuery();
			res.setData(this.getResultAsArray(rsRet, option));
		} catch(SQLException e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage());
			res.setResultCode(1);
			res.setDesc(e.getMessage());
		} catch(Exception e) {
			// TODO 异常还需要分类处理？
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage());
			res.setResultCode(1);
			res.setDesc(e.getMessage());
		} finally {
			// 关闭查询句柄
			try {
				if(rsRet != null) {
					rsRet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close ResultRs error: " + e);
			}
			try {
				if(sql_stmt != null) {
					sql_stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e);
			}
		}
		
		long endTime = System.currentTimeMillis();
		logger.debug("Try to execute sql in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		return res;
	}
	
	/**
	 * execute方法。
	 * 此方法一般多使用在ref cursor的sql语句执行。
	 * 
	 * @param sql - 带执行sql语句。
	 * @param params - 查询参数动态绑定，也即进行?动态绑定的参数顺序说明，数组纪录着?动态值。
	 * @return ResultInfo.
	 */
	public ResultInfo execute(String sql, Object[] params) {
		ResultInfo res = new ResultInfo();
		
		logger.debug("Current connection used: " + connection);
		// TODO do we need to add callback Object for monitor?
		logger.debug("Execute sql: " + sql + "\nParams: " + wheresToString(params));
		long startTime = System.currentTimeMillis();

		// 一般情况下使用PreparedStatement,减低sql开销。如果系统要求带参实现，请改成SQLStatement句柄。
		PreparedStatement sql_stmt = null;
		ResultSet rsRet = null;
		try {
			// Unlike executeQuery, this statement uses the driver's default result set type rather
			// than resultSetType.
			sql_stmt = connection.prepareStatement(sql);
			if(params != null && sql.indexOf("?") > 0){				
				for(int i=0;i<params.length;i++){
					sql_stmt.setObject(i+1, params[i]);
				}
			}
			// A first result that is a ResultSet is read; otherwise getMoreResults moves to the next
			// one, and data is read only when that is a ResultSet, else res carries no data.
			if(sql_stmt.execute() || sql_stmt.getMoreResults()) {
				rsRet = sql_stmt.getResultSet();
				res.setData(getResultAsArray(rsRet, null));
			}
		} catch(SQLException e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage());
			res.setResultCode(1);
			res.setDesc(e.getMessage());
		} catch(Exception e) {
			// TODO 异常还需要分类处理？
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", " + e.getMessage());
			res.setResultCode(1);
			res.setDesc(e.getMessage());
		} finally {
			// 关闭查询句柄
			try {
				if(rsRet != null) {
					rsRet.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close ResultRs error: " + e);
			}
			try {
				if(sql_stmt != null) {
					sql_stmt.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e);
			}
		}
		
		long endTime = System.currentTimeMillis();
		logger.debug("Try to execute sql in " + ToolKit.formatTimeMillis(endTime - startTime));
		
		return res;
	}

	public DBConnectionProvider getDbConnProvider() {
		return dbConnProvider;
	}

	/**
	 * @param dbConnProvider The dbConnProvider to set.
	 */
	public void setDbConnProvider(DBConnectionProvider dbConnProvider) {
		// Must be called before beginTransaction, which is the only place the provider is read.
		this.dbConnProvider = dbConnProvider;
	}
	
}
