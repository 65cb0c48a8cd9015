/*
 * Carries one request's outcome: a SUCC, FAIL or EXCEPTION code with a message, the rows, an
 * optional copy of the unconverted rows, a task id, an asynchronous result string and a map of
 * extra values. It starts as SUCC with an empty message, null rows and an empty addins map.
 */
package com.rallario.um.udq.iif;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据服务处理结果
 */
public class DataResult implements Serializable {

	/**
	 * DataProcessor sets EXCEPTION for executor failures; getAsynchronousData sets FAIL when
	 * stored rows cannot be read.
	 */
	public final static int SUCC = 0;
	public final static int FAIL = 1;
	public final static int EXCEPTION = 2;

	private static final long serialVersionUID = 1832742273357732776L;

	// 处理结果
	private int resultCode = SUCC;
	private String message = "";
	private String[][] result = null;
	//原始数据(非打包数据)
	private String[][] oriResult = null;
	private String taskId;
	private String asyncFtpResult = null;
	
	private Map<String, Object> addins = new HashMap<String, Object>();

	/**
	 * Shows only the code and message, never the rows.
	 */
	public String toString() {
		return "DataResult: [ " + resultCode + ", " + message + " ]";
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String[][] getResult() {
		return result;
	}

	public void setResult(String[][] result) {
		this.result = result;
	}

	public String[][] getOriginalResult() {
		return oriResult;
	}

	public void setOriginalResult(String[][] oriResult) {
		this.oriResult = oriResult;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAsyncFtpResult() {
		return asyncFtpResult;
	}

	public void setAsyncFtpResult(String asyncFtpResult) {
		this.asyncFtpResult = asyncFtpResult;
	}

	public String getResultMessage() {
		return message;
	}

	public void setResultMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getAddins() {
		return addins;
	}

	public void setAddins(Map<String, Object> addins) {
		this.addins = addins;
	}
}
