/*
 * An unchecked exception that carries only a message.
 */
package com.rallario.um.udq.db;

public class UDQException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UDQException(String message) {
		super(message);
		
	}

}
