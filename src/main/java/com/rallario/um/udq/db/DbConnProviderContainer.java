package com.rallario.um.udq.db;

import com.rallario.um.udq.db.base.DBConnectionProvider;

import java.util.Map;

/**
 * 
 * Database Connection Provider Container
 *
 */
public class DbConnProviderContainer implements IDbConnProviderContainer{

	
	/** Database connection providers' Map */
	private Map<String, DBConnectionProvider> providersMap = null;
	
	/* (non-Javadoc)
	 * @see com.rallario.um.udq.db.IDbConnProviderContainer#getConnProvider(java.lang.String)
	 */
	public DBConnectionProvider getConnProvider(String zoneId){
		
		// Returns null for an unknown zone id, so callers must check. Throws NullPointerException
		// if providersMap was never set.
		return providersMap.get(zoneId);
	}

	/**
	 * @return the providersMap
	 */
	public Map<String, DBConnectionProvider> getProvidersMap() {
		return providersMap;
	}

	/**
	 * @param providersMap the providersMap to set
	 */
	public void setProvidersMap(Map<String, DBConnectionProvider> providersMap) {
		this.providersMap = providersMap;
	}

}
