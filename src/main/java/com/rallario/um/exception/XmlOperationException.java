/*
 * Checked exception that carries a message for failed XML operations.
 */
package com.rallario.um.exception;

public class XmlOperationException extends Exception {

	public XmlOperationException(String message){
		super(message);
	}
	
}
