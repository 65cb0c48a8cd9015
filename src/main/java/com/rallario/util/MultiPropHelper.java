/*
 * Merges several properties files, named in one comma-separated path string, into a single
 * Properties set and serves lookups from it. setResources must be called before load, and load
 * before getProperty. When keys repeat, the file listed later wins because its entries are put
 * last.
 */
package com.rallario.util;

import com.rallario.um.exception.DataOperationException;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiPropHelper {

	public static final String FILE_SEPARATER = ",";
	private String resources;
	private Properties allProps = null;
	private Log logger = LogFactory.getLog(MultiPropHelper.class);

	public MultiPropHelper() {

	}

	public void load() throws DataOperationException {
		allProps = new Properties();
		// Paths are not trimmed, so "a.properties, b.properties" opens " b.properties" with a
		// leading space.
		String[] res = resources.split(FILE_SEPARATER);
		try {
			for (String resource : res) {
				Properties props = new Properties();
				props.load(new FileInputStream(resource));
				synchronized (allProps) {
					allProps.putAll(props);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			logger.error("Load multi properties error: " + 
					     e.getMessage());
			throw new DataOperationException(
					     "Load multi properties error: " +
					     e.getMessage());
		}
	}

	public String getProperty(String key) {
		String str = null;
		synchronized (allProps) {
			str = (String) allProps.get(key);
		}
		return str;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

}
