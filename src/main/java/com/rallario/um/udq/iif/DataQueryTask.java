/*
 * Holds one asynchronous query request: a name, its where items, an async flag that defaults to
 * false, and a username, each with plain accessors.
 */
package com.rallario.um.udq.iif;

public class DataQueryTask {
	private String name;
	private WhereItem[] whereItems;

	private boolean isAsync = false;
	
	private String username;

	public DataQueryTask() {
		super();
	}

	public String getName() {
		return name;
	}

	public WhereItem[] getWhereItems() {
		return whereItems;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWhereItems(WhereItem[] whereItems) {
		this.whereItems = whereItems;
	}

	public boolean isAsync() {
		return isAsync;
	}

	public void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
