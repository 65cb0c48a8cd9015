/*
 * Holds the settings of one spec column as plain fields behind getters and setters. Nothing is
 * checked or converted, so every value is kept exactly as given, including the -748 and -1
 * markers.
 */
package com.rallario.tools.d2db;

/**
 * One column of a spec table. index -748 means no index was given; a negative startWith means
 * unset.
 */
public class D2dbColumn {
	private int index = -748;
	/**
	 * All the string fields are null until set, and no default is filled in here.
	 */
	private String name;
	private String sqlName;
	/**
	 * This is free text, and nothing here restricts it to the type words a spec uses.
	 */
	private String sqlType;
	private String mpclass;
	private String defaultValue;
	private String insFunc;
	private String vReplace;
	/**
	 * The pattern is stored as text and is neither compiled nor tried against a value in this
	 * class.
	 */
	private String vValidateRegex;
	private int startWith = -1;
	/**
	 * This starts true, so a column allows empty values unless a spec sets it false.
	 */
	private boolean nillable = true;

	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSqlName() {
		return sqlName;
	}
	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}
	public String getSqlType() {
		return sqlType;
	}
	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}
	public String getMpclass() {
		return mpclass;
	}
	public void setMpclass(String mpclass) {
		this.mpclass = mpclass;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getInsFunc() {
		return insFunc;
	}
	public void setInsFunc(String insFunc) {
		this.insFunc = insFunc;
	}
	public String getVReplace() {
		return vReplace;
	}
	public void setVReplace(String vReplace) {
		this.vReplace = vReplace;
	}
	public String getVValidateRegex() {
		return vValidateRegex;
	}
	public void setVValidateRegex(String vValidateRegex) {
		this.vValidateRegex = vValidateRegex;
	}
	public int getStartWith() {
		return startWith;
	}
	public void setStartWith(int startWith) {
		this.startWith = startWith;
	}
	public boolean isNillable() {
		return nillable;
	}
	public void setNillable(boolean nillable) {
		this.nillable = nillable;
	}
}
