/*
 * Abstract holder for one transfer job's settings: the target data source, a set of tables, and
 * SQL statements to run before and after inserting. Subclasses implement load(), which may fail
 * with DataOperationException. D2dbTransfer reads the data source and both statement lists through
 * the getters.
 */
package com.rallario.tools.d2db;

import com.rallario.um.exception.DataOperationException;

import java.util.List;

public abstract class D2dbSpecHelper {
	public abstract void load()throws DataOperationException;
	
	protected DsEntity dsEntity=null;
	protected D2dbFiles d2dbFiles=null;
	/**
	 * D2dbTransfer skips a null statement list rather than failing, so both lists may stay unset.
	 */
	protected List<String> presqls=null;
	protected List<String> postsqls=null;
		
	public DsEntity getDsEntity() {
		return dsEntity;
	}
	public void setDsEntity(DsEntity dsEntity) {
		this.dsEntity = dsEntity;
	}
	public D2dbFiles getD2dbFiles() {
		return d2dbFiles;
	}
	public void setD2dbFiles(D2dbFiles d2dbFiles) {
		this.d2dbFiles = d2dbFiles;
	}
	public List<String> getPresqls() {
		return presqls;
	}
	public void setPresqls(List<String> presqls) {
		this.presqls = presqls;
	}
	public List<String> getPostsqls() {
		return postsqls;
	}
	public void setPostsqls(List<String> postsqls) {
		this.postsqls = postsqls;
	}
	
}
