package com.rallario.um.udq.db.base;

import com.rallario.um.exception.DataOperationException;

import java.util.List;

/**
 * Store of SqlEntity definitions looked up by id.
 */
public abstract interface ISqlHelper {
	public abstract void load() throws Exception;

	public abstract SqlEntity getSqlEntity(String id);

	public abstract void addEntity(SqlEntity entity)
			throws DataOperationException;

	public abstract void updateEntity(SqlEntity entity)
			throws DataOperationException;

	public abstract void deleteEntity(SqlEntity entity)
			throws DataOperationException;

	public abstract List<SqlEntity> getAllEntities();
}
