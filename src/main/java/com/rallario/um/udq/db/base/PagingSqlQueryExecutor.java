/*
 * Turns a scrollable JDBC result set into a string table. Row 0 holds the column labels, and the
 * rows after it are only those of the page described by pageInfo. It counts the rows by jumping to
 * the last one, lets pageInfo compute the window, then jumps to startRow and copies rows until
 * endRow. Update operations are refused.
 */
package com.rallario.um.udq.db.base;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PagingSqlQueryExecutor extends BaseSqlExecutor {
	private DividePageInfo pageInfo = new DividePageInfo();

	public PagingSqlQueryExecutor() {
		// The absolute(-1) and absolute(startRow) jumps in getResultAsArray need a scrollable
		// result set.
		super.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
	}

	protected String[][] getResultAsArray(ResultSet rs, Object source)
			throws SQLException {
		if (rs == null) {
			// A null result set yields a 1x1 array holding a null cell, with no header row.
			return new String[1][1];
		}
		int columnCount = rs.getMetaData().getColumnCount();
		List<String[]> rows = new ArrayList<String[]>();

		String[] row = new String[columnCount];
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 0; i < columnCount; i++)
			row[i] = md.getColumnLabel(i + 1);
		rows.add(row);

		// The cursor moves to the last row so that getRow reports the total row count. On an empty
		// set it reports 0, which makes the page window fail, so only the header is returned.
		rs.absolute(-1);
		this.pageInfo.processDividePage(rs.getRow());
		if (this.pageInfo.getDivideSuccess() == DividePageInfo.DIVIDE_SUCCESS) {
			rs.absolute(this.pageInfo.getStartRow());
			do {
				row = new String[columnCount];
				for (int i = 1; i < columnCount + 1; i++) {
					String val = null;
					try {
						val = rs.getString(i);
					} catch (SQLException e2) {
						e2.printStackTrace();
						this.logger.error("Get field value error: "
								+ e2.getMessage());
						throw e2;
					}

					if (val == null)
						val = "";
					// Null values become empty strings, and all values are trimmed.
					row[i - 1] = val.trim();
				}
				rows.add(row);
			} while ((rows.size() <= MAX_RS_CNT) && (rs.next())
					&& (rs.getRow() <= this.pageInfo.getEndRow()));
		}
		String[][] result = new String[rows.size()][columnCount];
		for (int i = 0; i < rows.size(); i++) {
			result[i] = rows.get(i);
		}
		return result;
	}

	/** @deprecated */
	public int executeUpdate(DBConnectionProvider connProvider, String stat) {
		// This executor only reads pages, so every update overload throws.
		throw new UnsupportedOperationException(
				"This method isn't supported by the class.");
	}

	/** @deprecated */
	public int executeUpdate(DBConnectionProvider connProvider, String stat,
			Object[] params) {
		throw new UnsupportedOperationException(
				"This method isn't supported by the class.");
	}

	/** @deprecated */
	public int executeUpdate(DBConnectionProvider connProvider, String stat,
			String[][] dt, DataMeta[] types) {
		throw new UnsupportedOperationException(
				"This method isn't supported by the class.");
	}

	/**
	 * The same object is read and changed by getResultAsArray, so its page size and current page
	 * must be set before a query runs. After the query it holds the computed totals.
	 */
	public DividePageInfo getPageInfo() {
		return this.pageInfo;
	}

	public void setPageInfo(DividePageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
