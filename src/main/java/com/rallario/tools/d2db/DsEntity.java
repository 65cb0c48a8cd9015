/*
 * Carries four plain strings for a connection: driver class, URL, username and password. There are
 * no checks or defaults, so each stays null until set.
 */
package com.rallario.tools.d2db;

/**
 * The JDBC settings of a spec's target database.
 */
public class DsEntity {
	private String driver;
	private String url;
	private String username;
	private String password;

	public String getDriver() {
		return driver;
	}
	public void setDriver(String driver) {
		this.driver = driver;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
