/*
 * Checked exception with only a message and a fixed serialVersionUID.
 */
package com.rallario.um.udq.exception;

public class ValueConvertException extends Exception {
	private static final long serialVersionUID = -1360927075331772786L;

	public ValueConvertException(String msg) {
		super(msg);
	}
}
