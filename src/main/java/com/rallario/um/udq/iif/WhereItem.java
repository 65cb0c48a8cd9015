/*
 * Serializable bean holding one where condition as left value, operator and right value strings.
 */
package com.rallario.um.udq.iif;

import java.io.Serializable;

public class WhereItem implements Serializable{
	private static final long serialVersionUID = -7766621464475370881L;
	private String leftValue;
	private String rightValue;
	private String operator;
	/**
	 * Without an operator the two values are joined by a comma: left "a" and right "1" give "[ a,1
	 * ]", and with operator "=" they give "[ a = 1 ]"; null fields print as null.
	 */
	public String toString(){
		if(operator==null){
			return "[ "+leftValue+","+rightValue+" ]";			
		}else{
			return "[ "+leftValue+" "+operator+" "+rightValue+" ]";
		}

	}
	
	public String getRightValue() {
		return rightValue;
	}
	public void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}
	public String getLeftValue() {
		return leftValue;
	}
	public String getOperator() {
		return operator;
	}
	public void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	
}
