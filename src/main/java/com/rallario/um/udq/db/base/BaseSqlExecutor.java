/*
 * Runs SQL through JDBC for callers that supply a DBConnectionProvider, taking a fresh connection
 * from it on every call and closing that connection before returning. Update methods report a row
 * count, or -1 when no connection is obtained or execution fails. Update methods also commit in
 * their finally block when auto-commit is off. Query methods instead return a ResultInfo whose
 * result code is set to 1 with a description on failure, and whose data comes from
 * getResultAsArray. The batch update splits rows into chunks of ROWS_PER_BATCH and runs each chunk
 * through executeBatch on one shared prepared statement.
 */
package com.rallario.um.udq.db.base;

import com.rallario.util.ToolKit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseSqlExecutor extends AbstractSqlExecutor {
	protected static Log logger = LogFactory.getLog(BaseSqlExecutor.class);

	/**
	 * Scroll type passed to createStatement in executeUpdate(sql) and executeQuery(sql), and to
	 * prepareStatement in executeQuery with params; the other prepared paths do not use it.
	 * Concurrency is read-only wherever it is passed.
	 */
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;


	/**
	 * Runs one statement that takes no parameters. result stays -1 unless executeUpdate returns,
	 * so -1 covers both a missing connection and any exception; errors are logged, not thrown.
	 */
	public int executeUpdate(DBConnectionProvider connProvider, String sql) {
		Connection con = connProvider.getConnection();
		if (con == null)
			return -1;

		logger.debug("Current connection used: " + con);
		logger.debug("Execute sql: " + sql);
		long start = System.currentTimeMillis();
		int result = -1;
		Statement st = null;
		try {
			st = con.createStatement(resultSetType, ResultSet.CONCUR_READ_ONLY);
			result = st.executeUpdate(sql);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
		} finally {
			// Runs even when execution failed, and must come before the close below, since nothing
			// else commits on this connection afterwards.
			try {
				if (!con.getAutoCommit())
					con.commit();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Commit sql connection error: " + e1.getMessage());
			}
			try {
				st.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql statement error: " + e1.getMessage());
			}
			try {
				con.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql connection error: " + e1.getMessage());
			}
		}

		long end = System.currentTimeMillis();
		logger.debug("Try to execute sql in "
				+ ToolKit.formatTimeMillis(end - start));

		return result;
	}

	/**
	 * Binds params by position and returns the update count. If prepareStatement fails, the
	 * connection is closed without a commit and -1 is returned.
	 */
	public int executeUpdate(DBConnectionProvider connProvider, String sql,
			Object[] params) {
		Connection con = connProvider.getConnection();
		if (con == null)
			return -1;

		logger.debug("Current connection used: " + con);
		long start = System.currentTimeMillis();

		int result = 0;
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error when prepare statement: " + sql + ", "
					+ e.getMessage());
			try {
				if (con != null)
					con.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql connection error: " + e1.getMessage());
			}
			return -1;
		}

		try {
			for (int i = 0; params != null && i < params.length; i++) {
				// JDBC parameter indexes are 1-based; a null entry is bound as an empty string
				// rather than SQL NULL.
				ps.setObject(i + 1, params[i] == null ? "" : params[i]);
			}
			logger.debug("Execute sql: " + sql + "\nParams: "
					+ this.wheresToString(params));
			result = ps.executeUpdate();
		} catch (Exception e) {
			e.printStackTrace();
			// result is still 0 when executeUpdate throws, so any failure in this block returns
			// -1.
			if (result <= 0)
				result = -1;
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage() + "\nParams: " + this.wheresToString(params));
		} finally {
			try {
				if (!con.getAutoCommit())
					con.commit();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Commit sql connection error: " + e1.getMessage());
			}
			try {
				ps.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql statement error: " + e1.getMessage());
			}
			try {
				con.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql connection error: " + e1.getMessage());
			}
		}

		long end = System.currentTimeMillis();
		logger.info("Try to execute sql in "
				+ ToolKit.formatTimeMillis(end - start));

		return result;
	}

	/**
	 * Sends rows of string cells, typed by metaArray, in chunks through one prepared statement,
	 * and returns the summed counts from executeBatch. Row ranges start at index 1, so
	 * dataArray[0] is never bound.
	 */
	public int executeUpdate(DBConnectionProvider connProvider, String sql,
			String[][] dataArray, DataMeta[] metaArray) {

		Connection con = connProvider.getConnection();
		if (con == null)
			return -1;

		logger.debug("Current connection used: " + con);
		long start = System.currentTimeMillis();
		int result = 0;
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(sql);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error when prepare statement: " + sql + ", "
					+ e.getMessage());
			try {
				con.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql connection error: " + e1.getMessage());
			}
			return -1;
		}

		int batchStart = 0;
		int batchEnd = 0;
		try {
			// All rows fit one chunk: the range 1..length covers indexes 1 through length - 1,
			// because executeBatch also stops below dataArray.length.
			if (dataArray.length <= ROWS_PER_BATCH) {
				batchStart = 1;
				batchEnd = dataArray.length;
				result = this.executeBatch(dataArray, metaArray, batchStart, batchEnd, ps);
			} else {

				// Example, taking a batch size of 100 and 250 rows: batchCount is 2, so passes i =
				// 0, 1, 2 cover 1..100, 101..200 and 201..300, and executeBatch stops at index
				// 249. With exactly 200 rows, the last pass covers 201..300, adds no rows and
				// still calls executeBatch.
				int batchCount = dataArray.length / ROWS_PER_BATCH;
				for (int i = 0; i <= batchCount; i++) {
					if (i == 0) {
						batchStart = 1;
						batchEnd = ROWS_PER_BATCH;
						result += this.executeBatch(dataArray, metaArray,
								batchStart, batchEnd, ps);
					} else {
						batchStart = (i * ROWS_PER_BATCH) + 1;
						batchEnd = ((i + 1) * ROWS_PER_BATCH);
						result += this.executeBatch(dataArray, metaArray,
								batchStart, batchEnd, ps);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure, the count summed from earlier chunks is kept as the return value;
			// -1 comes back only if nothing had been counted. batchStart and batchEnd still hold
			// the failing range, so the log shows just those rows.
			if (result <= 0)
				result = -1;
			logger.error("Error when execute sql: " + sql + ",\nParams: "
					+ this.batchDataToString(dataArray, batchStart, batchEnd)
					+ "\n" + e.getMessage());
		} finally {
			// With auto-commit off, this commit also keeps the chunks that ran before a failure.
			try {
				if (!con.getAutoCommit())
					con.commit();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Commit sql connection error: " + e1.getMessage());
			}
			try {
				ps.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql statement error: " + e1.getMessage());
			}
			try {
				con.close();
			} catch (Exception e1) {
				e1.printStackTrace();
				logger.error("Close sql connection error: " + e1.getMessage());
			}
		}

		long end = System.currentTimeMillis();
		logger.info("Try to execute sql in "
				+ ToolKit.formatTimeMillis(end - start));

		return result;
	}


	/**
	 * Binds and queues rows start..end, inclusive and capped below dataArray.length, then runs
	 * them as one JDBC batch, which leaves the statement's batch empty for the next call. Rows
	 * with fewer cells than metaArray are skipped with a warning, and cells beyond metaArray's
	 * length are ignored. Each cell is bound through setParamOfPreparedStatement with its column's
	 * type, and null cells are bound as empty strings.
	 */
	protected int executeBatch(String[][] dataArray, DataMeta[] metaArray,
			int start, int end, PreparedStatement ps) throws SQLException {

		for (int m = start; m <= end && m < dataArray.length; m++) {
			int x = 0;
			String[] data = dataArray[m];
			if (data.length < metaArray.length) {
				logger.warn("Current row length: " + data.length
						+ ", DataMeta length: " + metaArray.length
						+ ", not equal.");
				continue;
			}

			for (int n = 0; n < metaArray.length; n++) {
				if (metaArray[n] == null)
					logger.error("DataMeta[" + n + "] is null!");
				// Cell n binds to parameter n + 1 because JDBC indexes start at 1.
				x = n + 1;
				this.setParamOfPreparedStatement(ps, x, metaArray[n].getType(),
						data[n] == null ? "" : data[n]);
			}
			ps.addBatch();
		}

		// Returns the sum of the update counts, except that once an entry is SUCCESS_NO_INFO it
		// returns the number of batched statements instead; for example, {1, 1, -2} gives 3. A
		// null array yields -1.
		int[] returnValue = ps.executeBatch();
		int iNum = 0;
		if (returnValue != null) {
			for (int j = 0; j < returnValue.length; j++) {
				if (returnValue[j] == PreparedStatement.SUCCESS_NO_INFO) {
					return returnValue.length;
				} else
					iNum += returnValue[j];
			}
			return iNum;
		} else
			return -1;
	}


	/**
	 * Runs a query without parameters using the configured resultSetType, and converts the rows
	 * through getResultAsArray with no category map. A missing connection or any exception sets
	 * result code 1 with a description; nothing is thrown.
	 */
	public ResultInfo executeQuery(DBConnectionProvider connProvider,
			String sql) {
		ResultInfo ri = new ResultInfo();

		Connection con = connProvider.getConnection();
		if (con == null) {
			ri.setResultCode(1);
			ri.setDesc("Fail to establish database connection.");
			return ri;
		}

		logger.debug("Current connection used: " + con);
		logger.debug("Execute sql: " + sql);
		long start = System.currentTimeMillis();

		Statement st = null;
		ResultSet rs = null;
		try {
			st = con.createStatement(resultSetType, ResultSet.CONCUR_READ_ONLY);
			rs = st.executeQuery(sql);
			Object data = this.getResultAsArray(rs, null);
			ri.setData(data);
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
			ri.setResultCode(1);
			ri.setDesc(e.getMessage());
		} catch (Exception e) {
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
			ri.setResultCode(1);
			ri.setDesc(e.getMessage());
		} finally {
			// Each close is guarded on its own, so a failed close does not skip the ones after it;
			// the order is result set, statement, connection.
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close ResultRs error: " + e);
			}
			try {
				if (st != null)
					st.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e);
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql connection error: " + e);
			}
		}

		long end = System.currentTimeMillis();
		logger.debug("Try to execute sql in "
				+ ToolKit.formatTimeMillis(end - start));

		return ri;
	}

	/**
	 * Same as the four-argument form with no category map.
	 */
	public ResultInfo executeQuery(DBConnectionProvider connProvider,
			String sql, Object[] params) {
		return this.executeQuery(connProvider, sql, params, null);
	}

	
	/**
	 * Binds params as given, nulls included, unlike executeUpdate, which substitutes empty
	 * strings. categoryMap is passed through to getResultAsArray.
	 */
	public ResultInfo executeQuery(DBConnectionProvider connProvider,
			String sql, Object[] params, Object categoryMap) {
		ResultInfo ri = new ResultInfo();

		Connection con = connProvider.getConnection();
		if (con == null) {
			ri.setResultCode(1);
			ri.setDesc("Fail to establish database connection.");
			return ri;
		}

		logger.debug("Current connection used: " + con);
		logger.debug("Execute sql: " + sql + "\nParams: "
				+ this.wheresToString(params));
		long start = System.currentTimeMillis();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = con.prepareStatement(sql, resultSetType,
					ResultSet.CONCUR_READ_ONLY);

			// Binding happens only when a '?' appears after the first character of sql. The number
			// of params is not checked against the number of placeholders.
			if (params != null && sql.indexOf("?") > 0) {
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
			}

			rs = ps.executeQuery();
			Object data = this.getResultAsArray(rs, categoryMap);
			ri.setData(data);

		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
			ri.setResultCode(1);
			ri.setDesc(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
			ri.setResultCode(1);
			ri.setDesc(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close ResultRs error: " + e);
			}
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e);
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql connection error: " + e);
			}
		}

		long end = System.currentTimeMillis();
		logger.debug("Try to execute sql in "
				+ ToolKit.formatTimeMillis(end - start));

		return ri;
	}


	/**
	 * Runs any statement. data holds the rows when its first result is a result set, or else when
	 * getMoreResults reports a further one. Otherwise the result code alone tells the outcome.
	 */
	public ResultInfo execute(DBConnectionProvider connProvider, String sql,
			Object[] params) {
		ResultInfo ri = new ResultInfo();

		Connection con = connProvider.getConnection();
		if (con == null) {
			ri.setResultCode(1);
			ri.setDesc("Fail to establish database connection.");
			return ri;
		}

		logger.debug("Current connection used: " + con);
		logger.debug("Execute sql: " + sql + "\nParams: "
				+ this.wheresToString(params));
		long start = System.currentTimeMillis();

		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Uses a default prepared statement without resultSetType, and binds params under the
			// same '?' check as executeQuery.
			ps = con.prepareStatement(sql);

			if (params != null && sql.indexOf("?") > 0) {
				for (int i = 0; i < params.length; i++) {
					ps.setObject(i + 1, params[i]);
				}
			}

			// When execute returns false, the first result is an update count, and getMoreResults
			// moves past it to look for a following result set.
			if (ps.execute() || ps.getMoreResults()) {
				rs = ps.getResultSet();
				Object data = this.getResultAsArray(rs, null);
				ri.setData(data);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
			ri.setResultCode(1);
			ri.setDesc(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error when execute sql: " + sql + ", "
					+ e.getMessage());
			ri.setResultCode(1);
			ri.setDesc(e.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close ResultRs error: " + e);
			}
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql statement error: " + e);
			}
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Close sql connection error: " + e);
			}
		}

		long end = System.currentTimeMillis();
		logger.debug("Try to execute sql in "
				+ ToolKit.formatTimeMillis(end - start));

		return ri;
	}

	public int getResultSetType() {
		return resultSetType;
	}

	/**
	 * Takes effect for later calls on this instance. A type that createStatement or
	 * prepareStatement rejects shows up as that call's failure result.
	 */
	public void setResultSetType(int resultSetType) {
		this.resultSetType = resultSetType;
	}
}
