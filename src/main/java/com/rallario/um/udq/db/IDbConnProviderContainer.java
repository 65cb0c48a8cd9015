/*
 * Declares lookup of a database connection provider by the id a slice names.
 */
package com.rallario.um.udq.db;

import com.rallario.um.udq.db.base.DBConnectionProvider;

/**
 * 
 * DB Connection Container 
 *
 */
public interface IDbConnProviderContainer {

	DBConnectionProvider getConnProvider(String zoneId);
	
}
