package com.rallario.um.udq.db.base;

public class WhereEntity {
	private String leftValue;
	private String operator;
	private String rightValue;
	private boolean ignoredWhenAct = false;

	private String addin;
	private String queryFunction;
	
	private String sqlType; // int, integer, long, float, double, numeric, string, datetime..., datetimeLong...
	private boolean isQueryDatetime;
	
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append(" WhereEntity: [ ")
			.append(leftValue).append(", ")
			.append(operator).append(", ")
			.append(rightValue).append(", ")
			.append(sqlType).append(", ")
			.append(queryFunction).append(", ")
			.append(isIgnoredWhenAct());
		return buff.toString();
	}
	
	/**
	 * @return the leftValue
	 */
	public String getLeftValue() {
		return leftValue;
	}
	/**
	 * @param leftValue the leftValue to set
	 */
	public void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}
	/**
	 * @return the operator
	 */
	public String getOperator() {
		return operator;
	}
	/**
	 * @param operator the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}
	/**
	 * @return the rightValue
	 */
	public String getRightValue() {
		return rightValue;
	}
	/**
	 * @param rightValue the rightValue to set
	 */
	public void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}
	/**
	 * @return the sqlType
	 */
	public String getSqlType() {
		return sqlType;
	}
	/**
	 * @param sqlType the sqlType to set
	 */
	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}
	
	public String getAddin() {
		return addin;
	}
	public void setAddin(String addin) {
		this.addin = addin;
	}
	
	public String getQueryFunction() {
		return queryFunction;
	}

	public void setQueryFunction(String queryFunction) {
		this.queryFunction = queryFunction;
	}
	
	/**
	 * @return the isQueryDatetime
	 */
	public boolean isQueryDatetime() {
		return isQueryDatetime;
	}
	/**
	 * @param isQueryDatetime the isQueryDatetime to set
	 */
	public void setQueryDatetime(boolean isQueryDatetime) {
		this.isQueryDatetime = isQueryDatetime;
	}

	/**
	 * @return the ignoredWhenAct
	 */
	public boolean isIgnoredWhenAct() {
		return ignoredWhenAct;
	}

	/**
	 * @param ignoredWhenAct the ignoredWhenAct to set
	 */
	public void setIgnoredWhenAct(boolean ignoredWhenAct) {
		this.ignoredWhenAct = ignoredWhenAct;
	}
	
}
