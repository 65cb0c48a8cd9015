/*
 * Runs a slice's select or write SQL against one or more connection providers and merges the
 * results. Both entry points first hand the call to the slice's own processor class when one is
 * set. They then fetch the SQL and the comma-separated provider ids through the inherited look-ups
 * and run the statement on each provider in turn, stopping at the first failure. Queries are
 * merged into one table that keeps the first provider's header row, and writes sum the affected
 * row counts.
 */
package com.rallario.um.udq.db;

import com.rallario.um.udq.UdqContants;
import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.um.udq.db.base.ResultInfo;
import com.rallario.um.udq.db.base.UdqSqlExecutor;
import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.Slice;
import com.rallario.util.ToolKit;

import java.util.List;

public class DmlProcessor extends AbstractDmlProcessor {

	@Override
	public String[][] processQuery(Slice curerntSlice,
			List<WhereEntity> wes) throws DbProcException {
		
		// A slice may name its own processor class. That class must extend DmlProcessor, receives
		// this instance's helpers and handles the whole call; an instance of that class itself, or
		// its call of this method, runs the query here. Any failure is rethrown with only
		// its message.
		if(!ToolKit.isNullOrBlank(curerntSlice.getDbProcClass()) && !getClass().getName().equals(curerntSlice.getDbProcClass())){
			DmlProcessor dmlProcessor=null;
			try{
				dmlProcessor = (DmlProcessor)(Class.forName(curerntSlice.getDbProcClass()).newInstance());
				dmlProcessor.setDbConnProvContainer(this.dbConnProvContainer);
				dmlProcessor.setSqlHelper(this.sqlHelper);
				dmlProcessor.setQdHelper(this.qdHelper);
				return dmlProcessor.processQuery(curerntSlice, wes);
			}catch(Exception e){
				e.printStackTrace();
				throw new DbProcException(e.getMessage());
			}
		}
		// The SQL is resolved before the provider ids, so a missing SQL fails first.
		String sql = this.fetchMySql(curerntSlice, wes, UdqContants.DML_TYPE.SELECT);
		UdqSqlExecutor sqlExecutor = new UdqSqlExecutor();
		ResultInfo resultInfo = new ResultInfo();
		String connIds = this.fetchMyConnProvider(curerntSlice, wes);
		// Each id is trimmed before lookup, so "a, b" queries provider a and then provider b.
		String[] connIdArray = connIds.split(",");
		ResultInfo[] resultInfoArray = new ResultInfo[connIdArray.length];
		for(int i=0; i<connIdArray.length; i++){
			try{
				String connProviderId = connIdArray[i].trim();
				DBConnectionProvider connectionProvider = dbConnProvContainer.getConnProvider(connProviderId);
				// An unknown id stops the whole query, and results already fetched from earlier
				// providers are discarded.
				if(connectionProvider==null){
					throw new DbProcException(mrUtil.getMessageResource("connprovider.notfound", curerntSlice.getId(), connProviderId));
				}
				
				resultInfo = sqlExecutor.executeQuery(connectionProvider, sql, wes, curerntSlice.getOriginalDataFields());
				// result code 2 is a warning, 1 an error
				if (resultInfo.getResultCode() == 2) {
					logger.info("WARN: " + resultInfo.getDesc());
				}else if(resultInfo.getResultCode() == 1){
					throw new DbProcException(mrUtil.getMessageResource("se.query.error"));
				}
			}catch(Exception e){
				e.printStackTrace();
				logger.error(mrUtil.getMessageResource("dml.query.exception", e.getMessage()));
				resultInfo.setResultCode(1);
				throw new DbProcException(mrUtil.getMessageResource("se.query.error"));
			}
			// Results carrying a warning are kept; only a result code of 1 prevents this store.
			resultInfoArray[i] = resultInfo;
		}
		resultInfo = combineResultInfo(resultInfoArray);
		
		return resultInfo.getData();
	}
	
	/**
	 * According to different node to get resultInfo, then combine into Big one
	 * @param resultInfos
	 * @return the combined resultInfo, keeping the header row of the first one
	 */
	private ResultInfo combineResultInfo(ResultInfo[] resultInfos){
		// With a single provider, its result is returned unchanged, header row included.
		if(resultInfos.length==1){
			return resultInfos[0];
		}else{
			// The count skips each result's header row: results of 3 and 5 rows give 2 + 4 = 6
			// data rows, so descData gets 7 rows.
			int descDataRowCnt = 0;
			for (int i = 0; i < resultInfos.length; i++) {
				descDataRowCnt = descDataRowCnt + resultInfos[i].getData().length - 1;
			}
			// The column count comes from the first header, but rows are copied as whole arrays,
			// so a row from another provider keeps its own length.
			String[][] descData = new String[descDataRowCnt + 1][resultInfos[0].getData()[0].length];
			descData[0] = resultInfos[0].getData()[0];
			int startRow = 1;
			for (int i = 0; i < resultInfos.length; i++) {
				String[][] srcData = resultInfos[i].getData();
				descData = fill(descData, srcData, startRow);
				// This moves past the result's data rows; in the 3- and 5-row example, rows 1-2
				// come from the first result and rows 3-6 from the second.
				startRow = startRow + srcData.length - 1;
			}
			ResultInfo resultInfo = new ResultInfo();
			// The merged result reports code 0, even when some providers warned.
			resultInfo.setResultCode(0);
			resultInfo.setData(descData);
			return resultInfo;
		}
	}
	
	
	/**
	 * Copies source rows 1 to n-1 into the target from startRow on, sharing the row arrays instead
	 * of copying them; the target is changed in place and returned.
	 */
	private String[][] fill(String[][] dataDesc, String[][] dataSrc, int startRow) {
		String[] rowData = null;
		for (int i = 1; i < dataSrc.length; i++) {
			rowData = dataSrc[i];
			dataDesc[startRow + i - 1] = rowData;
		}
		return dataDesc;
	}
	
	@Override
	public int processUpdate(Slice curerntSlice,
			List<WhereEntity> wes, String dmlType) throws DbProcException {
		// The delegation works as in processQuery: a different DmlProcessor subclass named on the
		// slice gets this instance's helpers and does the whole write.
		if(!ToolKit.isNullOrBlank(curerntSlice.getDbProcClass()) && !getClass().getName().equals(curerntSlice.getDbProcClass())){
			DmlProcessor dmlProcessor = null;
			try{
				dmlProcessor = (DmlProcessor)(Class.forName(curerntSlice.getDbProcClass()).newInstance());
				dmlProcessor.setDbConnProvContainer(this.dbConnProvContainer);
				dmlProcessor.setSqlHelper(this.sqlHelper);
				dmlProcessor.setQdHelper(this.qdHelper);
				return dmlProcessor.processUpdate(curerntSlice, wes, dmlType);
			}catch(Exception e){
				e.printStackTrace();
				throw new DbProcException(e.getMessage());
			}
		}
		// dmlType picks the SQL id; a type other than the four DML names leaves that id null.
		String sql = this.fetchMySql(curerntSlice, wes, dmlType);
		String connIds = this.fetchMyConnProvider(curerntSlice, wes);
		UdqSqlExecutor sqlExecutor = new UdqSqlExecutor();
		int totalEffectedRecords = 0;
		String[] connIdArray = connIds.split(",");
		for(int i=0; i<connIdArray.length; i++){
			try{
				String connProviderId = connIdArray[i].trim();
				DBConnectionProvider connectionProvider = dbConnProvContainer.getConnProvider(connProviderId);
				int updatedRecords = sqlExecutor.executeDml(connectionProvider, sql, wes);
				// A negative count is treated as a database error, and a zero count adds nothing.
				if (updatedRecords <0) {
					throw new DbProcException(mrUtil.getMessageResource("dml.database.error"));
				}else if(updatedRecords>0){
					totalEffectedRecords = totalEffectedRecords + updatedRecords;
				}
			}catch(Exception e){
				e.printStackTrace();
				logger.error(mrUtil.getMessageResource("dml.update.error", e.getMessage()));
				throw new DbProcException(mrUtil.getMessageResource("dml.update.error", e.getMessage()));
			}
		}
		// The result is the sum across providers: 3 rows on one and 2 on another return 5.
		return totalEffectedRecords;
	}
	

	@Override
	public String toString() {
		return "This class is for task which must load data from database.";
	}

}
