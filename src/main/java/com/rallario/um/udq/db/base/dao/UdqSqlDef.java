package com.rallario.um.udq.db.base.dao;

import java.io.Serializable;

/**
 * One stored SQL definition row: id, the statement text and a remark.
 */
public class UdqSqlDef implements Serializable {
	private String id;
	private String text;
	private String remark;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
