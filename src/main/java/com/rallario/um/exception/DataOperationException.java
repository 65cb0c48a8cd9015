/*
 * Checked exception raised when a key-value store operation fails; it carries only a message.
 */
package com.rallario.um.exception;

public class DataOperationException extends Exception {

	public DataOperationException(String messages){
		super(messages);
	}
	
}
