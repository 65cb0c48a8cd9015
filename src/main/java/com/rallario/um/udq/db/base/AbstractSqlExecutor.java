/*
 * Serves as a base class for SQL executors, holding the shared query settings and helpers that
 * subclasses use. The helpers bind string-typed parameters to prepared statements, read a
 * ResultSet into a String grid whose row 0 holds column labels, and render where-arguments and
 * batch rows as log text. QUERY_TIMEOUT and MAX_RS_CNT are static and shared by every instance,
 * while ROWS_PER_BATCH and MaxResultRecordCount belong to each instance. The row cap in
 * getResultAsArray combines the instance and static limits, so both setters affect it.
 */
package com.rallario.um.udq.db.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/********************************************************************
 * AbstractSqlExecutor implementation: it defines some static common 
 * properties and some protected methods for all subclasses.
 ********************************************************************/
public class AbstractSqlExecutor
{
	/** Logger */
	protected static Log logger = LogFactory.getLog(AbstractSqlExecutor.class);

	/** query timeout */
	public static int QUERY_TIMEOUT = 60;
	
	/** max record count of query result*/
	private int MaxResultRecordCount = 2000; 	
	/**
	 * Still read by getResultAsArray, which uses it only when the instance cap is left at 2000.
	 */
	@Deprecated
	/* @deprecated: use maxResultRecordCount instead.*/
	public static int MAX_RS_CNT = 2000;
	public int ROWS_PER_BATCH = 2000;
	
	/**************************************************************************
	 * Convert where-list to a string
	 * 
	 * @param wheres
	 * @return
	 **************************************************************************/
	protected String wheresToString(Object[] wheres){
		// An empty array gives "[  ]" and null elements print as "null".
		if(wheres == null) return "";
		
		StringBuffer whereStr = new StringBuffer();
		whereStr.append("[ ");
		for(int i = 0; i < wheres.length; i++)
		{
			if(i != 0) whereStr.append(",");
			whereStr.append(wheres[i]);
		}
		whereStr.append(" ]");	
		return whereStr.toString();
	}
	
	/**************************************************************************
	 * Convert a batch data to a string
	 * 
	 * @param batchData
	 * @param startRowIndex
	 * @param endRowIndex
	 * @return
	 **************************************************************************/
	protected String batchDataToString(String[][] batchData, int startRowIndex, int endRowIndex)
	{
		// A single-row array, such as the header-only grid getResultAsArray returns for an empty
		// result, yields an empty string.
		if(batchData == null || batchData.length == 1){
			return "";
		}else{
			int MaxRows = 100;
			int endRowIdxTmp = endRowIndex;
			// endRowIndex is exclusive and output stops at 100 rows: start 0 and end 250 prints
			// rows 0 to 99, while start 0 and end 50 prints rows 0 to 49.
			if((endRowIndex - startRowIndex) > MaxRows){
				endRowIdxTmp = startRowIndex + MaxRows - 1;
			}else{
				endRowIdxTmp = endRowIndex -1;  
			}
			
			StringBuffer sb = new StringBuffer();
			for(int i = startRowIndex; i<= endRowIdxTmp; i++)
			{
				if(i != startRowIndex) sb.append("\n");
				String[] rowData = batchData[i];
				for(int j=0; j<rowData.length; j++)
				{
					if(j != 0) sb.append(",");
					sb.append(rowData[j]);
				}
			}
			// The omitted count comes from the whole array length, not the requested range: a
			// 250-row array reports 149.
			if(batchData.length > MaxRows){
				sb.append("\n").append("......(").append((batchData.length - MaxRows - 1))
				.append(" records be omitted)");
			}
			return sb.toString();
		}
	}


	/**************************************************************************
	 * Set a parameter of prepared statement
	 * @param stmt
	 * @param paramIndexInStmt
	 * @param paramType
	 * @param paramValInStr
	 **************************************************************************/
	protected void setParamOfPreparedStatement(PreparedStatement stmt, int paramIndexInStmt, 
			String paramType, String paramValInStr) throws NumberFormatException, SQLException
	{
		// Type names match case-sensitively, so "INT" falls through to setString. A null paramType
		// throws NullPointerException, and bad numbers throw NumberFormatException.
		// Boolean.parseBoolean gives false for anything but "true" in any case.
		if(paramType.equals("int")){
			stmt.setInt(paramIndexInStmt, Integer.parseInt(paramValInStr));
		}else if(paramType.equals("long")){
			stmt.setLong(paramIndexInStmt, Long.parseLong(paramValInStr));
		}else if(paramType.equals("boolean")){
			stmt.setBoolean(paramIndexInStmt, Boolean.parseBoolean(paramValInStr));
		}else if(paramType.equals("double") || paramType.equals("float")){
			// Float values are bound with double precision.
			stmt.setDouble(paramIndexInStmt, Double.parseDouble(paramValInStr));
		}else{
			stmt.setString(paramIndexInStmt, paramValInStr);
		}		
	}
	
	/** select result set to string array (each string array represents one row, row 0 holds the column labels)*/
	protected String[][] getResultAsArray(ResultSet rs, Object conn) throws SQLException
	{		
		if (rs == null) {
			// The single cell of this grid stays null.
			return new String[1][1];
		}	
		else
		{
			int nColumnCount = rs.getMetaData().getColumnCount();
			List<String[]> result = new ArrayList<String[]>();
			
			//add column name to the 0 line
			String[] theColName = new String[nColumnCount];
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i=0; i<nColumnCount; i++){
				theColName[i] = rsmd.getColumnLabel(i+1);
		    }
			result.add(theColName);
			
	    	// Rows are read only while under the cap, so large results are cut off without error.
	    	while(rs.next())
	    	{
	    		String[] rowVal = new String[nColumnCount];
	    		String resultColVal = null;
	    		for(int i=1; i<nColumnCount+1; i++)
	    		{
	    			try
	    			{
	    				resultColVal = rs.getString(i);
	    			}
	    			catch(SQLException se)
	    			{
	    				se.printStackTrace();
	    				logger.error("Get field value error: "+se.getMessage());
	    				throw se;
	    			}
	    			// SQL NULL becomes an empty string, and other values lose surrounding
	    			// whitespace.
	    			rowVal[i-1] = resultColVal==null ? "" : resultColVal.trim();
	    		}
	    		result.add(rowVal);
	    		// The instance cap wins once it differs from 2000, for example 500 gives 500.
	    		// Otherwise a changed static value applies, so instance 2000 with static 300 gives
	    		// 300.
	    		int maxRsCnt = (MaxResultRecordCount != 2000) ? MaxResultRecordCount : 
	    				( (MAX_RS_CNT != 2000) ? MAX_RS_CNT : MaxResultRecordCount);
	    		// The size includes the header row, so a cap of 2000 keeps the header plus 2000
	    		// data rows.
	    		if(result.size() > maxRsCnt)
	    		{		    			
	    			break;
	    		}
	    	}
	    	// Each row array from the list replaces the preallocated row, so rows share no storage
	    	// with fresh arrays.
	    	String[][] resultArr = new String[result.size()][nColumnCount];
	    	
	    	for(int i=0; i<result.size(); i++)
	    	{
	    		resultArr[i] = result.get(i);
	    	}
			return resultArr;
		}
	}
	
	public static int getQUERY_TIMEOUT()
	{
		return QUERY_TIMEOUT;
	}

	public static void setQUERY_TIMEOUT(int query_timeout)
	{
		// The change applies to all executors at once, since the field is static.
		QUERY_TIMEOUT = query_timeout;
	}

	@Deprecated	
	public static void setMAX_RS_CNT(int max_rs_cnt) {
		MAX_RS_CNT = max_rs_cnt;
	}

	public int getROWS_PER_BATCH()
	{
		return ROWS_PER_BATCH;
	}

	public void setROWS_PER_BATCH(int rows_per_batch)
	{
		ROWS_PER_BATCH = rows_per_batch;
	}

	public int getMaxResultRecordCount() {
		return MaxResultRecordCount;
	}

	public void setMaxResultRecordCount(int maxResultRecordCount) {
		// Setting exactly 2000 lets a changed MAX_RS_CNT take effect again.
		this.MaxResultRecordCount = maxResultRecordCount;
	}
}
