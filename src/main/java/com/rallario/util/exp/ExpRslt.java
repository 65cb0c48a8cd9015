/*
 * Carries the outcome of an expression evaluation between ExpUltra's steps and back to its caller:
 * a success or error flag, an error text, the truth value, and spare text such as the substituted
 * expression.
 */
package com.rallario.util.exp;

import java.io.Serializable;

public class ExpRslt implements Serializable {

	private static final long serialVersionUID = 6472894534278401522L;

	private String errInfo;
	/**
	 * Starts as -1, which equals EXP_ERR, so a result never marked successful reads as an error.
	 */
	private int rsltFlag = -1;
	
	private boolean match;

	private String extraMsg = null;

	public final static int EXP_SUC = 0;
	public final static int EXP_ERR = -1;

	public String getErrInfo() {
		return errInfo;
	}

	public void setErrInfo(String errInfo) {
		this.errInfo = errInfo;
	}

	public int getRsltFlag() {
		return rsltFlag;
	}

	public void setRsltFlag(int rsltFlag) {
		this.rsltFlag = rsltFlag;
	}

	public String getExtraMsg() {
		return extraMsg;
	}

	public void setExtraMsg(String extraMsg) {
		this.extraMsg = extraMsg;
	}

	public boolean isMatch() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}

}
