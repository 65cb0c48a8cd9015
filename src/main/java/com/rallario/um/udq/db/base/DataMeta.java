package com.rallario.um.udq.db.base;

/**
 * Describes one column of a batch insert: its position, its type string and whether it may be
 * null.
 */
public class DataMeta {
	private int index;
	private String type;
	private boolean nillable = true;

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isNillable() {
		return nillable;
	}
	public void setNillable(boolean nillable) {
		this.nillable = nillable;
	}
}
