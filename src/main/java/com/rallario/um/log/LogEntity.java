/*
 * Carries one query's log details and turns them into a single SQL insert for the log table.
 * sqlValuesClause replaces null text fields with empty strings on the object itself, escapes
 * quotes, and builds the statement. getSavedFilename makes a timestamped file name and stores it
 * in result_file, which the log thread later reads to name the CSV.
 */
package com.rallario.um.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogEntity implements ILogEntity {
	private Date finish_time;
	private String username;
	private String ipaddr;
	/** 查询的分类 */
	private String category;
	/** 返回查询结果的状态 1-成功且有结果, 0-成功但无结果, 2-失败 */
	private int result_status;
	/** 结果文件 */
	private String result_file;
	/** 查询条件 */
	private String conditions;
	
	/** 查询失败时,记录报错信息 */
	private String errmsg;
	/**
	 * Result rows the log thread writes to the CSV file when status is 1.
	 */
	private String[][] data;
	
	public String sqlValuesClause() {
		StringBuffer sb = new StringBuffer();
		String valuesClause = "insert into CIAS_DS_LOG(FINISH_TIME,USERNAME,IPADDR,CATEGORY,RESULT_STATUS,RESULT_FILE,CONDITIONS,ERRMSG) values";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String finish_timeStr = null;
		// A missing finish time is written as '' rather than a formatted date.
		if (finish_time != null) {
			finish_timeStr = sdf.format(finish_time);
		} else {
			finish_timeStr = "";
		}
		
		// These assignments change the entity itself, so afterwards the getters return "" instead
		// of null and getLogFlag no longer prints "null".
		if (username == null) {
			setUsername("");
		}
		if (ipaddr == null) {
			setIpaddr("");
		}
		if (category == null) {
			setCategory("");
		}
		if (result_status == 0) {
			setResult_status(0);
		}
		if (result_file == null) {
			setResult_file("");
		}
		if (conditions == null) {
			setConditions("");
		}
		if (errmsg == null) {
			errmsg = "";
		}
		
		// Every text value is wrapped in single quotes after escaping, while result_status goes in
		// bare as a number; a category of it's becomes 'it''s'.
		sb.append(valuesClause)			
		.append("(")
		.append("'").append(finish_timeStr).append("'")
		.append(",")
		.append("'").append(escapeSql(username)).append("'")
		.append(",")
		.append("'").append(escapeSql(ipaddr)).append("'")
		.append(",")
		.append("'").append(escapeSql(category)).append("'")
		.append(",")
		.append(result_status)
		.append(",")
		.append("'").append(escapeSql(result_file)).append("'")
		.append(",")
		.append("'").append(escapeSql(conditions))
		.append("'").append(",'")
		.append(escapeSql(errmsg)).append("'")
		.append(")");
		return sb.toString();
	}

	/** 转义SQL字符串常量中的单引号 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b. The value must not be null, which
		// sqlValuesClause ensures by filling nulls first.
		return value.replace("'", "''");
	}

	/**
	 * Builds a readable tag from category, user and IP for log messages; a null field shows as the
	 * text null if this is called before sqlValuesClause.
	 */
	public String getLogFlag() {
		StringBuffer sb = new StringBuffer();
		sb.append("此次查询的类别: ")
		.append(category)
		.append(", 用户: ")
		.append(username)
		.append(", IP地址: ")
		.append(ipaddr)
		.append("。");
		return sb.toString();
	}

	public int getLogStatus() {
		return result_status;
	}

	/**
	 * The name is category, then the current time to the millisecond, then .txt, with no path. It
	 * is also saved into result_file, so getResult_file returns the same name afterwards.
	 */
	public String getSavedFilename() {
		String fileName = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		fileName =  this.category
					+ sdf.format(new Date())
					+ ".txt";
		result_file = fileName;
		return fileName;
	}
	
	public String[][] getData() {
		return data;
	}
	public Date getFinish_time() {
		return finish_time;
	}
	public void setFinish_time(Date finish_time) {
		this.finish_time = finish_time;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getIpaddr() {
		return ipaddr;
	}
	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getResult_status() {
		return result_status;
	}
	public void setResult_status(int result_status) {
		this.result_status = result_status;
	}
	public String getResult_file() {
		return result_file;
	}
	public void setResult_file(String result_file) {
		this.result_file = result_file;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public void setData(String[][] data) {
		this.data = data;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	

}
