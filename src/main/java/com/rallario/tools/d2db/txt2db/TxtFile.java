package com.rallario.tools.d2db.txt2db;

import com.rallario.tools.d2db.D2dbDataTable;

/**
 * A table read from text files; resource is a comma-separated list of their paths.
 */
public class TxtFile extends D2dbDataTable {
	private String resource;

	public String getResource() {
		return resource;
	}
	public void setResource(String resource) {
		this.resource = resource;
	}
}
