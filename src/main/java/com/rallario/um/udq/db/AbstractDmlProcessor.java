/*
 * Gives DML processors the two look-ups they share: the SQL text for a slice and DML type, and the
 * id of the connection provider that runs it. Both read fixed settings from the slice and let a
 * class named on the slice, loaded by reflection, rewrite the result. Both raise DbProcException
 * with a resource-bundle message when the result is missing or blank. The connection container,
 * SQL helper and query-definition helper are set through setters before use.
 */
package com.rallario.um.udq.db;

import com.rallario.um.udq.UdqContants;
import com.rallario.um.udq.db.base.ISqlHelper;
import com.rallario.um.udq.db.base.SqlEntity;
import com.rallario.um.udq.db.base.WhereEntity;
import com.rallario.um.udq.def.IQueryDefinitionHelper;
import com.rallario.um.udq.def.Slice;
import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract class for DML processor
 * 
 */
public abstract class AbstractDmlProcessor implements IDmlProcessor {

	protected static Log logger = LogFactory.getLog(AbstractDmlProcessor.class);
	
	/**
	 * Subclasses look connection providers up in this container by id.
	 */
	protected IDbConnProviderContainer dbConnProvContainer = null;
	protected ISqlHelper sqlHelper;
	protected IQueryDefinitionHelper qdHelper;
	
	/**
	 * Messages come from the udq resource bundle, which is registered once for all instances.
	 */
	protected static MessageResourceUtil mrUtil = MessageResourceUtil
	.getRegisteredMessageResourceUtil("com.rallario.um.udq.messageResources_udq");
	
	/**
	 * @param curerntSlice the slice
	 * @param wes the where entities
	 * @param dmlType the DML type
	 * @return sql statement
	 * @throws DbProcException
	 */
	public String fetchMySql(Slice curerntSlice, List<WhereEntity> wes, String dmlType) throws DbProcException{
		String processSqlId = null;
		String sql=null;
		SqlEntity sqlEntity = null;
		try{
			// The DML type picks one of the slice's four SQL ids; any other type leaves the id
			// null, and that null is still passed to the SQL helper.
			if(UdqContants.DML_TYPE.SELECT.equals(dmlType)){
				processSqlId = curerntSlice.getQuerySqlid();
			}else if(UdqContants.DML_TYPE.UPDATE.equals(dmlType)){
				processSqlId = curerntSlice.getUpdateSqlid();
			}else if(UdqContants.DML_TYPE.INSERT.equals(dmlType)){
				processSqlId = curerntSlice.getInsertSqlid();
			}else if(UdqContants.DML_TYPE.DELETE.equals(dmlType)){
				processSqlId = curerntSlice.getDeleteSqlid();
			}
			sqlEntity = sqlHelper.getSqlEntity(processSqlId);
		}catch(Exception e){
			e.printStackTrace();
			// Any lookup failure becomes the "sql.notfound" message naming the slice and the SQL
			// id; the original exception is only printed.
			throw new DbProcException(mrUtil.getMessageResource("sql.notfound", curerntSlice.getId(), processSqlId));
		}
		// A lookup that succeeds but finds nothing gets the same message as a lookup that fails.
		if(sqlEntity==null){
			throw new DbProcException(mrUtil.getMessageResource("sql.notfound", curerntSlice.getId(), processSqlId));
		}
		sql = sqlEntity.getStatement();
		// sql machine begin.
		if(!ToolKit.isNullOrBlank(curerntSlice.getDbSqlSmclass())){
			try{
				ISqlMachine sqlMachine = (ISqlMachine)(Class.forName(curerntSlice.getDbSqlSmclass()).newInstance());
				sql = sqlMachine.machine(curerntSlice, wes, sql);
			}catch(Exception e){
				e.printStackTrace();
				logger.error("Process sql machine error: "+e.getMessage());
				throw new DbProcException("Process sql machine error: "+e.getMessage());
			}
			
		}
		// This check runs after the machine, so a machine that returns null or blank SQL also
		// fails here.
		if(ToolKit.isNullOrBlank(sql)){
			throw new DbProcException(mrUtil.getMessageResource("querysqlid.empty", curerntSlice.getId(), curerntSlice.getQuerySqlid()));
		}
		return sql;
	}
	
	/**
	 * @param curerntSlice the slice
	 * @param wes the where entities
	 * @return connection providerId
	 * @throws DbProcException
	 */
	public String  fetchMyConnProvider(Slice curerntSlice, List<WhereEntity> wes) 
			throws DbProcException{
		// The configured value may list several provider ids separated by commas; DmlProcessor
		// splits it.
		String connProviderId = curerntSlice.getConnProviderId();
		// Process connection provider machine
		if(!ToolKit.isNullOrBlank(curerntSlice.getCpmClass())){
			try{
				IConnectionProviderMachine cpMachine = (IConnectionProviderMachine)(Class.forName(curerntSlice.getCpmClass()).newInstance());
				connProviderId = cpMachine.machine(curerntSlice, wes);
			}catch(Exception e){
				e.printStackTrace();
				logger.error("Process ConnectionProviderMachine error: "+e.getMessage());
				throw new DbProcException(mrUtil.getMessageResource("cpmclass.invoke.error", curerntSlice.getId()));
			}
		}
		// If the id is still blank after the machine step, no provider is defined for the slice.
		if(ToolKit.isNullOrBlank(connProviderId)){
			throw new DbProcException(mrUtil.getMessageResource("connprovider.notdefined", curerntSlice.getId()));
		}
		return connProviderId;
	}
	
	
	/**
	 * @return the dbConnProvContainer
	 */
	public IDbConnProviderContainer getDbConnProvContainer() {
		return dbConnProvContainer;
	}

	/**
	 * @param dbConnProvContainer the dbConnProvContainer to set
	 */
	public void setDbConnProvContainer(IDbConnProviderContainer dbConnProvContainer) {
		this.dbConnProvContainer = dbConnProvContainer;
	}

	/**
	 * @return the sqlHelper
	 */
	public ISqlHelper getSqlHelper() {
		return sqlHelper;
	}

	/**
	 * @param sqlHelper the sqlHelper to set
	 */
	public void setSqlHelper(ISqlHelper sqlHelper) {
		this.sqlHelper = sqlHelper;
	}

	/**
	 * @return the qdHelper
	 */
	public IQueryDefinitionHelper getQdHelper() {
		return qdHelper;
	}

	/**
	 * @param qdHelper the qdHelper to set
	 */
	public void setQdHelper(IQueryDefinitionHelper qdHelper) {
		this.qdHelper = qdHelper;
	}

}
