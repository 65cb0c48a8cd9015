package com.rallario.um.kv.domain;

import java.io.Serializable;

/**
 * One key/value group row; its entries carry its id as their groupId.
 */
public class DBKvEntityGroup implements Serializable {

	private String id = null;
	private String name = null;
	private String description = null;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
}
