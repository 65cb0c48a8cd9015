/*
 * Holds one stored key/value entry: a numeric row id, the key, the value, the owning group's id as
 * a string, and three spare string fields. It has only plain accessors. The DAO's update copies id
 * onto a new object to aim it at an existing row.
 */
package com.rallario.um.kv.domain;

import java.io.Serializable;

public class DBKvEntity implements Serializable {

	/**
	 * Stays 0 until set or loaded; updateKvEntity relies on it to pick the row to overwrite.
	 */
	private int id;
	
	private String key = null;
	private String value = null;
	private String groupId = null;
	private String bak_value_1 = null;
	private String bak_value_2 = null;
	private String bak_value_3 = null;
	
	public String getBak_value_1() {
		return this.bak_value_1;
	}
	public void setBak_value_1(String bak_value_1) {
		this.bak_value_1 = bak_value_1;
	}
	public String getBak_value_2() {
		return this.bak_value_2;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setBak_value_2(String bak_value_2) {
		this.bak_value_2 = bak_value_2;
	}
	public String getBak_value_3() {
		return this.bak_value_3;
	}
	public void setBak_value_3(String bak_value_3) {
		this.bak_value_3 = bak_value_3;
	}

	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
