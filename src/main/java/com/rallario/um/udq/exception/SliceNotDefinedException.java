/*
 * Checked exception with only a message, thrown by findTargetQd for unknown slice ids.
 */
package com.rallario.um.udq.exception;

public class SliceNotDefinedException extends Exception {
	private static final long serialVersionUID = 3236392930931423441L;

	public SliceNotDefinedException(String msg) {
		super(msg);
	}
}
