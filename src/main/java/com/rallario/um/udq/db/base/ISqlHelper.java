/*
 * Defines a store of SqlEntity objects looked up by id: it loads them, looks one up, adds, updates
 * or deletes one (failures come back as DataOperationException) and lists them all.
 */
package com.rallario.um.udq.db.base;

import com.rallario.um.exception.DataOperationException;

import java.util.List;

public interface ISqlHelper {
	public void load() throws Exception;

	public SqlEntity getSqlEntity(String id);

	public void addEntity(SqlEntity entity)
			throws DataOperationException;

	public void updateEntity(SqlEntity entity)
			throws DataOperationException;

	public void deleteEntity(SqlEntity entity)
			throws DataOperationException;

	public List<SqlEntity> getAllEntities();
}
