/*
 * Carries one target table's settings and, later, its columns and its rows as text. Callers fill
 * it through the public fields or the setters, and both reach the same values.
 */
package com.rallario.tools.d2db;

import java.util.List;

/**
 * One target table of a spec: its columns and, once read, its data (row 0 is the header).
 */
public class D2dbDataTable {
	public String name;
	public String tablename;
	public String mpclass;
	public int headerRowIndex;
	public int dataStartRowIndex;
	public int dataStartColumnIndex;
	/**
	 * These stay null until set. The setters keep the caller's list and array themselves rather
	 * than copies, so later changes by the caller show here.
	 */
	protected List<D2dbColumn> columns;
	protected String[][] data;

	@Override
	public String toString() {
		// Columns and data are left out, so logging a table never prints its rows.
		return "[ " + name + ", tablename=" + tablename + ",mpclass=" + mpclass + ",headerRowIndex="
				+ headerRowIndex + ",dataStartRowIndex=" + dataStartRowIndex + ",dataStartColumnIndex="
				+ dataStartColumnIndex + " ]";
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTablename() {
		return tablename;
	}
	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	public String getMpclass() {
		return mpclass;
	}
	public void setMpclass(String mpclass) {
		this.mpclass = mpclass;
	}
	public int getHeaderRowIndex() {
		return headerRowIndex;
	}
	public void setHeaderRowIndex(int headerRowIndex) {
		this.headerRowIndex = headerRowIndex;
	}
	public int getDataStartRowIndex() {
		return dataStartRowIndex;
	}
	public void setDataStartRowIndex(int dataStartRowIndex) {
		this.dataStartRowIndex = dataStartRowIndex;
	}
	public int getDataStartColumnIndex() {
		return dataStartColumnIndex;
	}
	public void setDataStartColumnIndex(int dataStartColumnIndex) {
		this.dataStartColumnIndex = dataStartColumnIndex;
	}
	public List<D2dbColumn> getColumns() {
		return columns;
	}
	public void setColumns(List<D2dbColumn> columns) {
		this.columns = columns;
	}
	public String[][] getData() {
		return data;
	}
	public void setData(String[][] data) {
		this.data = data;
	}
}
