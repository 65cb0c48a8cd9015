/*
 * Checked exception carrying just a message, without a cause or serialVersionUID.
 */
package com.rallario.um.udq.exception;

public class HasDefinedFieldException extends Exception {

	public HasDefinedFieldException(String msg) {
		super(msg);
	}
}
