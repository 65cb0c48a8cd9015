package com.rallario.um.udq.db.base;

/**
 * The outcome of a query: result code 0 for success, 1 for an error, 2 for a warning; data holds
 * the rows, row 0 the column labels.
 */
public class ResultInfo {
	private int resultCode = 0;
	private String desc;
	private String[][] data;

	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String[][] getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = (String[][]) data;
	}
}
