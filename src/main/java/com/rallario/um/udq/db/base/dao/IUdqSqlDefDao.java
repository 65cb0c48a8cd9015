/*
 * Declares the persistence operations for UdqSqlDef records: save, update, delete, lookup by id or
 * by text, listing all, and query-by-example.
 */
package com.rallario.um.udq.db.base.dao;

import java.util.List;

/**
 * UdqSqlDef的数据访问接口
 */
public interface IUdqSqlDefDao{
	
	public void save(UdqSqlDef transientInstance);

	public void delete(UdqSqlDef persistentInstance);
	
	public void update(UdqSqlDef instance);

	public UdqSqlDef findById( String id);

	public List<UdqSqlDef> findByText(String text);
	
	public List<UdqSqlDef> findAll( );

	public List<UdqSqlDef> findByExample(UdqSqlDef instance);

}
